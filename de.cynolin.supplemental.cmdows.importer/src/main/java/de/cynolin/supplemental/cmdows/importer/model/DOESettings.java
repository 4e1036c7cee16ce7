/*
 * Holds the DOE method, seed and run count of a CMDOWS file, all kept as the strings given and
 * never parsed to numbers. A nested builder sets each value through chained calls, and build()
 * copies them into a new object that offers only getters.
 */
package de.cynolin.supplemental.cmdows.importer.model;

/**
 * A class to store and model the DOE settings of the CMDOWS file.
 * 
 *
 */
public final class DOESettings {

    private String doeMethod;

    private String doeSeed;

    private String doeRuns;

    public static class DOESettingsBuilder {

        private String doeMethod;

        private String doeSeed;

        private String doeRuns;

        public DOESettingsBuilder doeMethod(String method) {
            this.doeMethod = method;
            return this;
        }

        public DOESettingsBuilder doeSeed(String seed) {
            this.doeSeed = seed;
            return this;
        }

        public DOESettingsBuilder doeRuns(String runs) {
            this.doeRuns = runs;
            return this;
        }

        /**
         * Values that were never set stay null in the result.
         */
        public DOESettings build() {
            return new DOESettings(this);
        }
    }

    private DOESettings(DOESettingsBuilder builder) {
        this.doeMethod = builder.doeMethod;
        this.doeSeed = builder.doeSeed;
        this.doeRuns = builder.doeRuns;
    }

    public String getDOEMethod() {
        return doeMethod;
    }

    public String getDOESeed() {
        return doeSeed;
    }

    public String getDOERuns() {
        return doeRuns;
    }

}
