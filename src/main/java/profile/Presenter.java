/*
 * Profile presenter contract: one call sending the edited profile fields.
 */
package profile;

public interface Presenter extends app.base.Presenter<ProfileView> {
    void editProfile(String action, String userName, String userId, String gender, String birthDate, String email, String nickName);
}
