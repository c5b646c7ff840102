/**
 * Two collision tests: overlaps compares two boxes by position and size, and isTileFree maps a
 * pixel point to its TileMap.eventLayer cell and reports false for any code listed in
 * GameScene.blockingTiles.
 */
public class Collider {
    public int bottomBound;
    public int rightBound;

    public boolean overlaps(int x, int y, int width, int height, int otherX, int otherY, int otherWidth, int otherHeight) {
        // Touching edges count: x 0 with width 10 against otherX 10 gives 10 <= 10, an overlap.
        if (otherX - x >= -otherWidth && otherX - x <= width && otherY - y >= -otherHeight && otherY - y <= height) {
            return true;
        }
        return false;
    }

    public boolean isTileFree(int x, int y) {
        if (x >= 0 && x / TileMap.cellSize < TileMap.mapWidth) {
            for (int i = 0; i < GameScene.blockingTiles.length; ++i) {
                if (GameScene.blockingTiles[i] != TileMap.eventLayer[y / TileMap.cellSize][x / TileMap.cellSize]) continue;
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
