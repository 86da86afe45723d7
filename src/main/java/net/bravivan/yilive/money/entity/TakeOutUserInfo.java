/*
 * Read-only result holding a name, an org id and a validation flag, filled by deserialization
 * because it has no setters.
 */
package net.bravivan.yilive.money.entity;

public class TakeOutUserInfo {
    private String name;
    private String orgId;
    private boolean validation;

    public String getName() {
        return name;
    }

    public String getOrgId() {
        return orgId;
    }

    public boolean isValidation() {
        return validation;
    }
}
