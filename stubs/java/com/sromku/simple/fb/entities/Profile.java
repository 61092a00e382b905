/*
 * Stand-in for Facebook sign-in (com.sromku.simple.fb), which no registry serves. It signs in
 * nobody for real: the account it signs in is the one set for this machine by the system
 * properties simplefb.first_name, simplefb.last_name and simplefb.email; with none set, the login
 * fails as a refused sign-in does.
 */
package com.sromku.simple.fb.entities;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;

    public Profile(String firstName, String lastName, String email) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public static class Properties {
        final List<String> mNames;

        private Properties(List<String> names) {
            mNames = names;
        }

        public static class Builder {
            private final List<String> mNames = new ArrayList<>();

            public Builder add(String name) {
                mNames.add(name);
                return this;
            }

            public Properties build() {
                return new Properties(mNames);
            }
        }
    }
}
