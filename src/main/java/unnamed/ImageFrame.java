package unnamed;

/**
 * A region of a sheet; sheetId is the registry entry that holds the sheet's image.
 */
final class ImageFrame {
    int x;
    int y;
    int width;
    int height;
    short sheetId;

    ImageFrame(int x, int y, int width, int height, short sheetId) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.sheetId = sheetId;
    }
}
