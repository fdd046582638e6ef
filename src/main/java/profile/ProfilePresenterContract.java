/*
 * Alias of profile.Presenter with nothing added.
 */
package profile;

public interface ProfilePresenterContract extends Presenter {
}
