package unnamed;

/**
 * Item icons: entries 0 to 3 are the items, each a 16x16 frame of the sheet in entry 4
 * (/items/sheet.png).
 */
final class ImageRegistry {
    static ImageFrame[] frames = new ImageFrame[4];
    private static ImageEntry[] entries = new ImageEntry[5];

    static {
        ImageLoader.open("items");
        entries[4] = new ImageEntry(-1, ImageLoader.load("sheet"));
        ImageLoader.close();
        for(int i = 0; i < 4; ++i) {
            frames[i] = new ImageFrame(i * 16, 0, 16, 16, (short)4);
            entries[i] = new ImageEntry(i, null);
        }
    }

    static ImageEntry get(int id) {
        return entries[id];
    }
}
