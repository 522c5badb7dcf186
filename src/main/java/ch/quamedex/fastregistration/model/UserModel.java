package ch.quamedex.fastregistration.model;

/**
 * The guest's profile, cached in UserDataSharedPref and stored at mode/production/users/<uid>.
 * Firestore maps it through the no-argument constructor and the getters.
 */
public class UserModel {

    private String uid, firstName, lastName, email, postCode, phoneNumber;

    public UserModel() {
    }

    public UserModel(String uid, String firstName, String lastName, String email, String postCode, String phoneNumber) {
        this.uid = uid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.postCode = postCode;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
