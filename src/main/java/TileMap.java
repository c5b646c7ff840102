/*
 * Reads a level file of three equal-sized byte layers and draws a 9-by-9 window of it, firing the
 * events stored in the third layer as their cells are drawn. The constructor runs configureSheet
 * with MainCanvas.stage to set the tile sheet's column count; loadMap must succeed before drawMap,
 * which indexes the layers directly. drawMap draws the tile and detail layers from the sheet, then
 * spawns the walker or enemies and clears those event cells so each spawns once. Map size and
 * layers are static, so every instance shares the last loaded map.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class TileMap {
    public static int mapWidth;
    public static int mapHeight;
    public SpriteImage image;
    public static byte[][] tileLayer;
    public static byte[][] detailLayer;
    public static byte[][] eventLayer;
    public static int scrollX;
    public static int scrollY;
    public static int frameIndex;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    /**
     * Added to a cell's top to give spawn points at the bottom edge of the cell.
     */
    public static int cellSize = 16;
    public MainCanvas drawer;
    public int sheetColumns;
    public int sheetRows;
    /**
     * drawMap covers viewColumns by viewRows cells, 144 by 144 pixels at 16-pixel tiles, so
     * callers must keep startCol + 9 and startRow + 9 within the map.
     */
    public static int viewColumns = 9;
    public static int viewRows = 9;
    public static int[] buffer;
    public EnemyGroup enemyController;
    public static int sheetTileCount;
    /**
     * One counter shared by every code-14 and code-15 cell.
     */
    public int eventCooldown = 0;

    public TileMap(MainCanvas renderer, EnemyGroup enemyGroup) {
        this.drawer = renderer;
        this.enemyController = enemyGroup;
        mapHeight = 0;
        mapWidth = 0;
        configureSheet(MainCanvas.stage);
    }

    /**
     * Only stages 0, 1 and 2 set the sheet values; any other stage keeps the previous ones, though
     * buffer and scrolling are still reset.
     */
    public void configureSheet(int stage) {
        buffer = new int[4];
        scrollX = 0;
        scrollY = 0;
        frameIndex = 0;
        if (stage == 0) {
            sheetTileCount = 81;
            sheetColumns = 7;
            sheetRows = 8;
        } else if (stage == 1) {
            sheetTileCount = 63;
            sheetColumns = 7;
            sheetRows = 7;
        } else if (stage == 2) {
            sheetTileCount = 16;
            sheetColumns = 7;
            sheetRows = 8;
        }
    }

    public boolean loadMap(int level, SpriteImage img) {
        tileLayer = null;
        image = img;
        // Level 3, for example, reads /res/data/3.data.
        String filename = "/res/data/" + level + ".data";
        InputStream stream = getClass().getResourceAsStream(filename);
        DataInputStream dataStream = new DataInputStream(stream);
        try {
            // Layout: a width byte, a height byte, then three row-major width-by-height layers in
            // the order tile, detail, event; the height goes through toUnsigned, so a byte of -56
            // gives 200 rows.
            mapWidth = dataStream.readByte();
            mapHeight = toUnsigned(dataStream.readByte());

            tileLayer = new byte[mapHeight][mapWidth];
            detailLayer = new byte[mapHeight][mapWidth];
            eventLayer = new byte[mapHeight][mapWidth];

            for (int row = 0; row < mapHeight; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    tileLayer[row][col] = dataStream.readByte();
                }
            }
            for (int row = 0; row < mapHeight; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    detailLayer[row][col] = dataStream.readByte();
                }
            }
            for (int row = 0; row < mapHeight; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    eventLayer[row][col] = dataStream.readByte();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                dataStream.close();
            } catch (Exception e) {
            }
        }
    }

    public void drawMap(int startCol, int startRow, int baseX, int baseY) {
        int localY = 0;

        for(int row = startRow; row < startRow + viewRows; ++row) {
            int localX = 0;

            for(int col = startCol; col < startCol + viewColumns; ++col) {
                // Sheet index is the value minus 1, read row-major: with 7 columns, value 10 gives
                // index 9, column 2, row 1, source (32, 16); value 0 is empty and not drawn.
                int sheetCol = (tileLayer[row][col] - 1) % sheetColumns;
                int sheetRow = (tileLayer[row][col] - 1) / sheetColumns;
                if (tileLayer[row][col] != 0) {
                    this.drawer.drawSprite(localX * tileWidth + baseX, localY * tileHeight + baseY, tileWidth, tileHeight, sheetCol * tileWidth, sheetRow * tileHeight, this.image, true);
                }

                // Detail tiles come from the same sheet and are drawn over the base tile in the
                // same cell.
                if (detailLayer[row][col] != 0) {
                    sheetCol = (detailLayer[row][col] - 1) % sheetColumns;
                    sheetRow = (detailLayer[row][col] - 1) / sheetColumns;
                    this.drawer.drawSprite(localX * tileWidth + baseX, localY * tileHeight + baseY, tileWidth, tileHeight, sheetCol * tileWidth, sheetRow * tileHeight, this.image, true);
                }

                // Codes 9, 11 and 12 spawn at once and clear their cell; 14 and 15 wait on the
                // cooldown; 7 and 8 stay in the layer and act on every draw.
                if (eventLayer[row][col] == 9) {
                    Walker.spawn(localX * tileWidth + baseX, localY * tileHeight + baseY + cellSize);
                    eventLayer[row][col] = 0;
                } else if (eventLayer[row][col] == 14) {
                    // The counter drops once per visible code-14 or code-15 cell per draw; after a
                    // spawn it is set to 60 and then drops to 59, so another such spawn needs 59
                    // more decrements, which come twice as fast when two of these cells are
                    // visible.
                    if (this.eventCooldown <= 0) {
                        this.enemyController.spawnEnemy(localX * tileWidth + baseX, localY * tileHeight + baseY + cellSize, col, row, 0, 14);
                        this.eventCooldown = 60;
                        eventLayer[row][col] = 0;
                    }

                    --this.eventCooldown;
                } else if (eventLayer[row][col] == 15) {
                    if (this.eventCooldown <= 0) {
                        this.enemyController.spawnEnemy(localX * tileWidth + baseX, localY * tileHeight + baseY + cellSize, col, row, 1, 15);
                        this.eventCooldown = 40;
                        eventLayer[row][col] = 0;
                    }

                    --this.eventCooldown;
                } else if (eventLayer[row][col] == 11) {
                    this.enemyController.spawnEnemy(localX * tileWidth + baseX, localY * tileHeight + baseY + cellSize, col, row, 0, 11);
                    eventLayer[row][col] = 0;
                } else if (eventLayer[row][col] == 12) {
                    this.enemyController.spawnEnemy(localX * tileWidth + baseX, localY * tileHeight + baseY + cellSize, col, row, 1, 12);
                    eventLayer[row][col] = 0;
                } else if (eventLayer[row][col] == 7) {
                    // The 26-pixel-tall sprite is raised by 26 so its bottom meets the cell
                    // bottom; its source x is 17 times randomInRange(0, 1), and code 7 sets the
                    // first dialogue flag while clearing the second.
                    this.drawer.drawSprite(localX * tileWidth + baseX, localY * tileHeight + baseY + cellSize - 26, 17, 26, 17 * this.drawer.randomInRange(0, 1), 0, GameScene.masterSprite, true);
                    GameScene.dialogueShown[0] = true;
                    GameScene.dialogueShown[1] = false;
                } else if (eventLayer[row][col] == 8) {
                    // Code 8 is the mirror of code 7: it sets the second dialogue flag and clears
                    // the first.
                    GameScene.dialogueShown[0] = false;
                    GameScene.dialogueShown[1] = true;
                    this.drawer.drawSprite(localX * tileWidth + baseX, localY * tileHeight + baseY + cellSize - 26, 17, 26, 17 * this.drawer.randomInRange(0, 1), 0, GameScene.masterSprite, true);
                }

                ++localX;
            }

            ++localY;
        }

    }

    /**
     * Maps a signed byte to 0-255: -56 becomes -56 + 256 = 200.
     */
    public int toUnsigned(byte value) {
        int result = value;
        if (value < 0) {
            result = value + 256;
        }

        return result;
    }
}
