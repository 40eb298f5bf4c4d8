/*
 * Declares paired get and set accessors, named in Realm's realmGet$/realmSet$ style, for thirteen
 * fields: four ints (id, verified, profile_type, age) and nine Strings, including contact, name,
 * country and timestamp text.
 */
package io.realm;

public interface UserModelRealmProxyInterface {
    public int realmGet$id();

    public String realmGet$email();

    public String realmGet$phone();

    public String realmGet$acc_number();

    public String realmGet$first_name();

    public String realmGet$last_name();

    public String realmGet$country();

    public String realmGet$date_of_birth();

    public String realmGet$updated_at();

    public String realmGet$created_at();

    public int realmGet$verified();

    public int realmGet$profile_type();

    public int realmGet$age();

    /**
     * The setters repeat the getters' field order and types, one for each field.
     */
    public void realmSet$id(int value);

    public void realmSet$email(String value);

    public void realmSet$phone(String value);

    public void realmSet$acc_number(String value);

    public void realmSet$first_name(String value);

    public void realmSet$last_name(String value);

    public void realmSet$country(String value);

    public void realmSet$date_of_birth(String value);

    public void realmSet$updated_at(String value);

    public void realmSet$created_at(String value);

    public void realmSet$verified(int value);

    public void realmSet$profile_type(int value);

    public void realmSet$age(int value);
}
