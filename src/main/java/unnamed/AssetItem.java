package unnamed;

public class AssetItem {
    private final String source;

    // source: the asset path of the image, e.g. "Background/bg1.png".
    public AssetItem(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
