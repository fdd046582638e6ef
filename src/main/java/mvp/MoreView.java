/*
 * Adds profile display and a logout step to the base view.
 */
package mvp;

import app.base.BaseView;

import com.selveno.baghstore.Models.ProfileModel;

public interface MoreView extends BaseView {
    void showProfile(ProfileModel model);

    void logout();
}
