/**
 * Keeps two fixed pools of Enemy objects, patrol and guard, built for the current MainCanvas.stage
 * from shared per-state frame tables, and hands out free slots when the map asks for a spawn.
 * spawnEnemy reuses the first slot whose alive flag is false and drops the request if none is
 * free. checkAll and updateAll forward update and step to every slot, and killAll calls die on
 * each slot and then Walker.takeSpecialHit. The static patrolCount and guardCount bound every
 * loop, so they have to stay within the array sizes set in the constructor.
 */
public class EnemyGroup {
	public Enemy[] patrolEnemies; // patrol
	public Enemy[] guardEnemies; // guard
	/**
	 * Tables indexed by enemy state and passed to Enemy. For example, patrol state 1 animates 2
	 * frames of 29x25.
	 */
	public int[] patrolFrameCounts = new int[] { 3, 2, 1, 1 };
	public int[] guardFrameCounts = new int[] { 1, 2, 1, 1, 1 };
	public int[] bomberFrameCounts = new int[] { 1, 2, 1, 1, 1 };
	public int[] patrolWidths = new int[] { 24, 29, 22, 22 };
	public int[] patrolHeights = new int[] { 25, 25, 25, 18 };

	public int[] guardWidths = new int[] { 19, 27, 22, 56, 30 };
	public int[] guardHeights = new int[] { 17, 27, 33, 12, 18 };
	public int[] bomberWidths = new int[] { 13, 17, 18, 25 };
	public int[] bomberHeights = new int[] { 16, 23, 23, 13 };

	public int animTimer;
	public int shotTimer;

	public static boolean spawnLocked = false;

	/**
	 * Static, so the counts from the most recently built group govern every group's loops.
	 */
	public static int patrolCount;
	public static int guardCount;

	public MainCanvas game;

	/**
	 * Stage 1 builds the patrol slots with the guard tables and a patrol image array of five. In
	 * stages 1 and 2, guard slots use the bomber tables with trailing arguments 2, 2. Guard images
	 * are read five deep in every stage, and patrol images four deep outside stage 1. A stage
	 * other than 0 to 2 leaves both arrays null.
	 */
	public EnemyGroup(MainCanvas gm,SpriteImage[] patrol, SpriteImage[] guard) {
		game = gm; 
		animTimer = 0;
		shotTimer = 0;

		if (MainCanvas.stage == 0) {
			
			EnemyGroup.patrolCount = 2; // patrol
			EnemyGroup.guardCount = 2; // guard
			
			this.patrolEnemies = new Enemy[EnemyGroup.patrolCount];
			for (int idx = 0; idx < patrolCount; ++idx) {
				this.patrolEnemies[idx] = new Enemy(game,patrol[0], patrol[1],	patrol[2], patrol[3],patrolFrameCounts, patrolWidths, patrolHeights,	0);
			}
			this.guardEnemies = new Enemy[EnemyGroup.guardCount];
			for (int idx = 0; idx < EnemyGroup.guardCount; ++idx) {
				this.guardEnemies[idx] = new Enemy(game,guard[0], guard[1],
						guard[2], guard[3], guard[4], guardFrameCounts,
						guardWidths, guardHeights, 1, 1);
			}
		} else if (MainCanvas.stage == 1) {
			
			EnemyGroup.patrolCount = 2;
			EnemyGroup.guardCount = 2;
			
			this.patrolEnemies = new Enemy[EnemyGroup.guardCount];
			for (int idx = 0; idx < patrolCount; ++idx) {
				this.patrolEnemies[idx] = new Enemy(game,patrol[0], patrol[1],	patrol[2], patrol[3], patrol[4], guardFrameCounts,guardWidths, guardHeights, 1, 1);
			}
			this.guardEnemies = new Enemy[EnemyGroup.patrolCount];
			for (int idx = 0; idx < EnemyGroup.patrolCount; ++idx) {
				this.guardEnemies[idx] = new Enemy(game,guard[0], guard[1],guard[2], guard[3], guard[4], bomberFrameCounts,bomberWidths, bomberHeights, 2, 2);
			}
		}
		 else if (MainCanvas.stage == 2) {
			EnemyGroup.patrolCount = 2;
			EnemyGroup.guardCount = 2;
			this.patrolEnemies = new Enemy[EnemyGroup.patrolCount];
			for (int idx = 0; idx < patrolCount; ++idx) {
				this.patrolEnemies[idx] = new Enemy(game,patrol[0], patrol[1],	patrol[2], patrol[3],patrolFrameCounts, patrolWidths, patrolHeights,	0);
			}
			this.guardEnemies = new Enemy[EnemyGroup.patrolCount];
			for (int idx = 0; idx < EnemyGroup.patrolCount; ++idx) {
				this.guardEnemies[idx] = new Enemy(game,guard[0], guard[1],guard[2], guard[3], guard[4], bomberFrameCounts,bomberWidths, bomberHeights, 2, 2);
			}
		}

	}

	public void killAll() {
		for (int idx = 0; idx < EnemyGroup.patrolCount; ++idx) { 
			this.patrolEnemies[idx].die();
		}

		for (int idx = 0; idx < EnemyGroup.guardCount; ++idx) {
			this.guardEnemies[idx].die();
		}
		Walker.takeSpecialHit();
	}

	/**
	 * Type 0 fills a patrol slot and type 1 a guard slot; other types do nothing. The first dead
	 * slot is reset and the method returns at once, so one call spawns at most one enemy.
	 */
	public void spawnEnemy(int x, int y, int column, int row, int type, int tileValue) {

		switch (type) {

		case 0:

			for (int idx = 0; idx < EnemyGroup.patrolCount; ++idx) {
				if (!this.patrolEnemies[idx].alive) {
					if (MainCanvas.stage == 0) {
						this.patrolEnemies[idx]
								.reset(x, y, column, row, 2, 1, tileValue, true);
					} else if (MainCanvas.stage == 1) {
						// randomInRange(0, 100) > 75 is true for 25 of its 101 possible values, so
						// roughly a quarter of these spawns pass true as the last reset argument.
						this.patrolEnemies[idx]
								.reset(x, y, column, row, 4, 1, tileValue, game.randomInRange(0, 100) > 75);
					} else if (MainCanvas.stage == 2) {
						this.patrolEnemies[idx]
								.reset(x, y, column, row, 2, 1, tileValue, game.randomInRange(0, 100) > 75);
					}

					return;
				}
			}
			break;

		case 1:

			for (int idx = 0; idx < EnemyGroup.guardCount; ++idx) {
				if (!this.guardEnemies[idx].alive) {
					if (MainCanvas.stage == 1) {
						this.guardEnemies[idx]
								.reset(x, y, column, row, 3, 1, tileValue, game.randomInRange(0, 100) > 75);
					} else {
						this.guardEnemies[idx].reset(x, y, column, row, 3, 1,
								tileValue, false);
					}
					return;
				}
			}
			break;
		}
	}

	/**
	 * Calls update on every slot, alive or not, up to guardCount and patrolCount.
	 */
	public void checkAll() {
		for (int idx = 0; idx < EnemyGroup.patrolCount; ++idx) {
			this.patrolEnemies[idx].update();
		}

		for (int idx = 0; idx < EnemyGroup.guardCount; ++idx) {
			this.guardEnemies[idx].update();
		}
	}

	/**
	 * Calls step on every slot in the same order as checkAll: patrols first, then guards.
	 */
	public void updateAll() {
		for (int idx = 0; idx < EnemyGroup.patrolCount; ++idx) {
			this.patrolEnemies[idx].step();
		}
		
		for (int idx = 0; idx < EnemyGroup.guardCount; ++idx) {
			this.guardEnemies[idx].step();
		}

	}
}
