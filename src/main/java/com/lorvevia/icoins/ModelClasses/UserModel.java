/*
 * Stores a user's profile as a Realm object keyed by id. Each public getter and setter goes
 * through a realmGet$ or realmSet$ accessor instead of touching the field. On a plain instance
 * these accessors just read and write the fields, while a managed Realm proxy subclass overrides
 * them to read and write the database row, so the fields hold data only for unmanaged objects. The
 * constructor lets a proxy attach its object context as soon as it is built.
 */
package com.lorvevia.icoins.ModelClasses;

import io.realm.RealmObject;
import io.realm.UserModelRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;

@RealmClass
public class UserModel extends RealmObject implements UserModelRealmProxyInterface {

    /**
     * Realm keeps id unique within the table, so storing a second object with the same id fails
     * with a plain copy, or replaces the existing row when copyToRealmOrUpdate is used.
     */
    @PrimaryKey
    private int id;
    private String first_name;
    private String last_name ;
    private String email;
    private int verified;
    private int profile_type;
    private String country;
    private String phone;
    private String date_of_birth;
    private String created_at;
    private String updated_at;
    private int age;
    private String acc_number;

    public UserModel() {
        // True only for a proxy subclass created by Realm; a plain new UserModel() skips this and
        // stays unmanaged until it is copied into a Realm.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters call the accessor, not the field, so a managed object returns the stored value
     * instead of the field's unset default of 0 or null.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getFirst_name() {
        return realmGet$first_name();
    }

    public void setFirst_name(String first_name) {
        realmSet$first_name(first_name);
    }

    public String getLast_name() {
        return realmGet$last_name();
    }

    public void setLast_name(String last_name) {
        realmSet$last_name(last_name);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public int getVerified() {
        return realmGet$verified();
    }

    public void setVerified(int verified) {
        realmSet$verified(verified);
    }

    public int getProfile_type() {
        return realmGet$profile_type();
    }

    public void setProfile_type(int profile_type) {
        realmSet$profile_type(profile_type);
    }

    public String getCountry() {
        return realmGet$country();
    }

    public void setCountry(String country) {
        realmSet$country(country);
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public void setPhone(String phone) {
        realmSet$phone(phone);
    }

    public String getDate_of_birth() {
        return realmGet$date_of_birth();
    }

    public void setDate_of_birth(String date_of_birth) {
        realmSet$date_of_birth(date_of_birth);
    }

    public String getCreated_at() {
        return realmGet$created_at();
    }

    public void setCreated_at(String created_at) {
        realmSet$created_at(created_at);
    }

    public String getUpdated_at() {
        return realmGet$updated_at();
    }

    public void setUpdated_at(String updated_at) {
        realmSet$updated_at(updated_at);
    }

    public int getAge() {
        return realmGet$age();
    }

    public void setAge(int age) {
        realmSet$age(age);
    }

    /**
     * The public name differs from the field acc_number, but the accessor pair keeps the field's
     * name, which is the name Realm uses for the column by default.
     */
    public String getAccountNumber() {
        return realmGet$acc_number();
    }

    public void setAccountNumber(String acc_number) {
        realmSet$acc_number(acc_number);
    }

    /**
     * These are the plain-object versions of the UserModelRealmProxyInterface accessors, and a
     * proxy overrides each one; renaming or retyping a field means changing its accessor pair and
     * its public getter and setter together.
     */
    @Override
    public String realmGet$acc_number() {
        return acc_number;
    }

    @Override
    public int realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public String realmGet$created_at() {
        return created_at;
    }

    @Override
    public String realmGet$date_of_birth() {
        return date_of_birth;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$first_name() {
        return first_name;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$last_name() {
        return last_name;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public int realmGet$profile_type() {
        return profile_type;
    }

    @Override
    public String realmGet$updated_at() {
        return updated_at;
    }

    @Override
    public int realmGet$verified() {
        return verified;
    }

    /**
     * On an unmanaged object a setter only changes the field; on a managed object the proxy writes
     * to the database instead, which Realm allows only inside a write transaction.
     */
    @Override
    public void realmSet$acc_number(String acc_number) {
        this.acc_number = acc_number;
    }

    @Override
    public void realmSet$age(int age) {
        this.age = age;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public void realmSet$created_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public void realmSet$date_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$first_name(String first_name) {
        this.first_name = first_name;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$last_name(String last_name) {
        this.last_name = last_name;
    }

    @Override
    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    @Override
    public void realmSet$profile_type(int profile_type) {
        this.profile_type = profile_type;
    }

    @Override
    public void realmSet$updated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public void realmSet$verified(int verified) {
        this.verified = verified;
    }
}
