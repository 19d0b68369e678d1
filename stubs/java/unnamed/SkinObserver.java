// Stand-in for the skin library's observer interface (Android-skin-support's skin.support.observe.SkinObserver):
// told when a skin is loaded or the default one restored.
package unnamed;

public interface SkinObserver {
    void updateSkin(SkinEntity entity, Object tag);
}
