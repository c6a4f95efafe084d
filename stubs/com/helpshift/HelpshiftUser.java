// Stand-in for Helpshift's user (not served here): the player the support desk talks to.
package com.helpshift;

public class HelpshiftUser {

    private final String identifier;
    private final String email;
    private String name;

    private HelpshiftUser(String identifier, String email) {
        this.identifier = identifier;
        this.email = email;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return identifier + " " + name + " <" + email + ">";
    }

    public static class Builder {

        private final HelpshiftUser user;

        public Builder(String identifier, String email) {
            user = new HelpshiftUser(identifier, email);
        }

        public Builder setName(String name) {
            user.name = name;
            return this;
        }

        public HelpshiftUser build() {
            return user;
        }
    }
}
