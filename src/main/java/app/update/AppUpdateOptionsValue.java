/*
 * Holds an immutable pair of update type and asset-pack deletion flag, and compares as equal to
 * any AppUpdateOptions with the same two values. The inputDialog constructor argument is not
 * stored.
 */
package app.update;

final class AppUpdateOptionsValue extends AppUpdateOptions {

  private final int updateType;
  private final boolean allowAssetPackDeletion;

  AppUpdateOptionsValue(
      int updateType, boolean allowAssetPackDeletion, InputDialogFragment inputDialog) {
    this.updateType = updateType;
    this.allowAssetPackDeletion = allowAssetPackDeletion;
  }

  @Override
  public final boolean isAllowAssetPackDeletion() {
    return allowAssetPackDeletion;
  }

  @Override
  public final int getUpdateType() {
    return updateType;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the getters, so an instance of another AppUpdateOptions subclass with equal
    // values is also equal.
    if (o instanceof AppUpdateOptions) {
      AppUpdateOptions that = (AppUpdateOptions) o;
      return (updateType == that.getUpdateType())
          && (allowAssetPackDeletion == that.isAllowAssetPackDeletion());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Hashes the same two fields that equals uses, with multiply-and-xor steps, so equal values
    // always give equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= updateType;
    h$ *= 1000003;
    h$ ^= allowAssetPackDeletion ? 1231 : 1237;
    return h$;
  }

  @Override
  public final String toString() {
    return "AppUpdateOptions{" +
            "appUpdateType=" + updateType +
            ", allowAssetPackDeletion=" + allowAssetPackDeletion + "}";
  }

}
