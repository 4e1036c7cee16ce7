/*
 * Holds one contact from a CMDOWS header as four strings fixed at construction. SchemaHeader
 * builds these from contact XML nodes and fills a missing email, company or name with an empty
 * string.
 */
package de.cynolin.supplemental.cmdows.importer.model;

/**
 * Class that models a CMDOWS contact.
 * 
 *
 */
public class CMDOWSContact {

    private final String uID;

    private final String email;

    private final String company;

    private final String name;

    public CMDOWSContact(String uID, String email, String company, String name) {
        this.uID = uID;
        this.email = email;
        this.company = company;
        this.name = name;
    }

    public String getUID() {
        return uID;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getName() {
        return name;
    }
}
