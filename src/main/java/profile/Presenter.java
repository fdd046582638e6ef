package profile;

public interface Presenter extends app.base.Presenter<ProfileView> {
    void editProfile(String customerId, String firstName, String lastName, String phone, String email, String province, String address);
}
