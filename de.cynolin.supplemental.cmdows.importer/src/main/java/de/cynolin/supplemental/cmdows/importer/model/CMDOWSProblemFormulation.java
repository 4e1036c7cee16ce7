/*
 * Holds the problem formulation read from a CMDOWS file: architecture name, converger type,
 * execution order of the executable blocks, whether unconverged couplings are allowed, and the DOE
 * settings. Instances come only from the nested builder, whose setters each store one value and
 * return the builder for chaining. build() copies the builder's current values into a new object
 * that offers only getters.
 */
package de.cynolin.supplemental.cmdows.importer.model;

/**
 * Immutable class to store and model the problem formulation of the CMDOWS file with the help of the DOESettings class.
 * 
 *
 */
public final class CMDOWSProblemFormulation {

    private String mdaoArchitecture;

    private String convergerType;

    private String[] executableBlocksOrder;

    private boolean allowUnconvergedCouplings;

    private DOESettings doeSettings;

    /**
     * Builder class for CMDOWSProblemFormulation.
     * 
     *
     */
    public static class CMDOWSProblemFormulationBuilder {

        private String mdaoArchitecture;

        private String convergerType;

        private String[] executableBlocksOrder;

        /**
         * Stays false when allowUnconvergedCouplings is never called on the builder.
         */
        private boolean allowUnconvergedCouplings;

        /**
         * Stays null unless doeSettings is called, so getDoeSettings can return null.
         */
        private DOESettings doeSettings;

        public CMDOWSProblemFormulationBuilder mdaoArchitecture(String arc) {
            this.mdaoArchitecture = arc;
            return this;
        }

        public CMDOWSProblemFormulationBuilder convergerType(String type) {
            this.convergerType = type;
            return this;
        }

        public CMDOWSProblemFormulationBuilder executableBlocksOrder(String[] execOrder) {
            this.executableBlocksOrder = execOrder;
            return this;
        }

        public CMDOWSProblemFormulationBuilder allowUnconvergedCouplings(boolean allow) {
            this.allowUnconvergedCouplings = allow;
            return this;
        }

        public CMDOWSProblemFormulationBuilder doeSettings(DOESettings settings) {
            this.doeSettings = settings;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new instance from the values set so far,
         * so later setter calls do not change instances already built.
         */
        public CMDOWSProblemFormulation build() {
            return new CMDOWSProblemFormulation(this);
        }
    }

    private CMDOWSProblemFormulation(CMDOWSProblemFormulationBuilder builder) {
        this.mdaoArchitecture = builder.mdaoArchitecture;
        this.convergerType = builder.convergerType;
        this.executableBlocksOrder = builder.executableBlocksOrder;
        this.allowUnconvergedCouplings = builder.allowUnconvergedCouplings;
        this.doeSettings = builder.doeSettings;
    }

    public String getMdaoArchitecture() {
        return mdaoArchitecture;
    }

    public String getConvergerType() {
        return convergerType;
    }

    public String[] getExecutableBlocksOrder() {
        return executableBlocksOrder;
    }

    public boolean isAllowUnconvergedCouplings() {
        return allowUnconvergedCouplings;
    }

    public DOESettings getDoeSettings() {
        return doeSettings;
    }
}
