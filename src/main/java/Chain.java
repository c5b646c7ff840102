/**
 * A thrown chain projectile with two phases: flight (state 0) and a four-frame burst (state 1)
 * drawn from GameScene.resultSprite. launch arms it and derives the frame size from its strip
 * image. Each tick, update moves it by the scroll delta GameConfig.frameDx/frameDy plus its own
 * speed, and ends the flight on a solid tile or once it has gone past maxTravel pixels;
 * checkEnemyHits, checkRectHit and checkBounds can also end it. render advances the animation and,
 * when a burst ends, applies any remaining damage to MainCanvas.health and clears
 * MainCanvas.chainState.
 */
public class Chain extends Collider {
	private SpriteImage image;

	public MainCanvas game;
	public boolean active = false;
	public int frameWidth;
	public int frameHeight;
	public int explodeWidth = 18;
	public int explodeHeight = 18;

	public int posX;
	public int posY;
	public int speedX;
	public int speedY;
	public int damage;
	public int state = 0;
	/**
	 * Shared by every Chain and overwritten by the typed constructor, so the limit set by the most
	 * recently built chain applies to all chains.
	 */
	public static int maxTravel = 50;
	public int type;
	private int frameCount;
	private int frameIndex;
	private int explodeFrame;
	public int travelled = 0;
	/**
	 * Vertical steps added to posY for type 2, one per flight tick. The burst starts when
	 * wobbleIndex reaches length - 1, so entries 0 to 7 are applied, a net drop of 50 pixels
	 * (-6+6+6+7+7+9+9+12).
	 */
	public int wobbleOffsets[] = { -6, 6, 6, 7, 7, 9, 9, 12, 12 };
	public int wobbleIndex = 0;

	public Chain() {
		active = false;
		bottomBound = MainCanvas.screenHeight;
		rightBound = MainCanvas.screenWidth;
	}

	public Chain(MainCanvas gx, SpriteImage gfx, int type) {
		active = false;
		this.image = gfx;
		this.game = gx;
		this.type = type;
		// checkBounds compares posY with bottomBound and posX with rightBound.
		bottomBound = MainCanvas.screenHeight;
		rightBound = MainCanvas.screenWidth;
		this.state = 0;

		// Type picks the travel limit: 84, 90 or 120 pixels. Any other type leaves the current
		// shared value unchanged.
		if (type == 0)
			Chain.maxTravel = 84;
		else if (type == 1)
			Chain.maxTravel = 90;
		else if (type == 2)
			Chain.maxTravel = 120;

	}

	public void render() {
		if (!this.active)
			return;

		// A chain moving left (negative speedX) is drawn mirrored, so the sprite faces its
		// direction of travel.
		boolean unmirrored = true;
		if (speedX < 0) {
			unmirrored = false;
		}

		switch (this.state) {
		case 0: {
			// Frames sit side by side in one strip, so frame n starts at x = frameWidth * n. With
			// frameCount 3 the index cycles 0, 1, 2.
			this.game.drawSprite(posX, posY, frameWidth, frameHeight, frameWidth * this.frameIndex, 0, image, unmirrored);

			this.frameIndex++;
			if (this.frameIndex >= this.frameCount)
				this.frameIndex = 0;
		}
			break;
		case 1: {
			// Burst frames are 18x18 cells of GameScene.resultSprite, drawn 10 pixels above the
			// chain's position.
			this.game.drawSprite(posX, posY - 10, this.explodeWidth, this.explodeHeight, this.explodeWidth
					* this.explodeFrame, 0, GameScene.resultSprite, true);

			this.explodeFrame++;
			if (this.explodeFrame >= 4) {
				this.explodeFrame = 0;
				// Bursts started by a tile or the wobble have damage 0. A type 2 burst started by
				// checkRectHit keeps its damage, so the player is hurt only here, when the fourth
				// burst frame has been shown.
				if (this.damage != 0) {
					MainCanvas.health -= this.damage;
					GameConfig.state = 13;
				}
				MainCanvas.chainState = 0;
				this.state = 0;
				this.active = false;
			}
		}
			break;

		}
	}

	/**
	 * Resets the phase, burst frame, wobble and travel counters so a reused chain starts fresh.
	 * frameWidth is the image width divided by frameCount, e.g. a 72-pixel strip with frameCount 3
	 * gives 24-pixel frames; a frameCount of 0 would throw on the division.
	 */
	public void launch(int posx, int posy, int damage, int speedx, int speedy, int frameCount) {
		this.posX = posx;
		this.posY = posy;
		this.damage = damage;
		this.speedX = speedx;
		this.speedY = speedy;
		this.frameCount = frameCount;
		this.active = true;

		this.state = 0;
		this.explodeFrame = 0;
		this.wobbleIndex = 0;
		this.travelled = 0;
		this.frameWidth = this.image.getWidth() / frameCount;
		this.frameHeight = this.image.getHeight();
	}

	public void update() {
		if (!this.active)
			return;

		// The scroll delta is applied in both phases, so a bursting chain stays put relative to
		// the map. Only flight adds the chain's own speed.
		posX += GameConfig.frameDx;
		posY += GameConfig.frameDy;

		if (this.state != 0)
			return;

		posX += this.speedX;

		if (this.type == 2) {
			posY += this.wobbleOffsets[this.wobbleIndex];
			this.wobbleIndex++;
			if (this.wobbleIndex >= this.wobbleOffsets.length - 1) {
				this.state = 1;
				this.damage = 0;
			}
		}

		// Converts the screen position to map pixels: the view cell times TileMap.cellSize, minus
		// the sub-cell offset, plus the chain's position. The Y probe uses the bottom edge, posY +
		// frameHeight.
		int bx = ((GameScene.viewX * TileMap.cellSize - GameScene.viewOffsetX) + (posX));
		int by = ((GameScene.viewY * TileMap.cellSize - GameScene.viewOffsetY) + (posY) + this.frameHeight);
		if (!isTileFree(bx,by)) {
			if (this.type == 2) {
				this.state = 1;
				this.damage = 0;
			} else {
				this.active = false;
				this.travelled = 0;
			}
		}

		// travelled accumulates signed speedX, so abs handles both directions. For example, speedX
		// -6 with maxTravel 84 reaches -84 after 14 ticks and ends on the 15th, at -90. Type 2 is
		// exempt and ends only through its wobble or a hit.
		if (this.type != 2) {
			this.travelled += this.speedX;
			if (Math.abs(this.travelled) > Chain.maxTravel) {
				this.active = false;
				this.travelled = 0;
			}
		}
	}

	/**
	 * Checks the static Walker first, then patrol enemies, then guard enemies, and returns at the
	 * first overlap, so one call damages at most one target. A target counts only in state 0 or 1
	 * with no cooldown; a hit puts it into state 2 and removes the chain.
	 */
	public void checkEnemyHits(Enemy[] patrolEnemies,
			Enemy[] guardEnemies) {
		if (!this.active)
			return;

		if (Walker.active && (Walker.state == 0 || Walker.state == 1)
				&& Walker.turnCooldown <= 0) {

			// Frames taller than the state-0 frame are raised by the difference so the box keeps
			// the same bottom edge. For example, heights 17 for state 0 and 27 for state 1 start
			// the box 10 pixels above posY.
			int heightDiff = Walker.frameHeights[Walker.state] - Walker.frameHeights[0];
			if (overlaps(Walker.posX, Walker.posY - heightDiff, Walker.frameWidths[Walker.state],
					Walker.frameHeights[Walker.state], posX, posY, this.frameWidth,
					this.frameHeight)) {

				this.active = false;
				this.state = 0;
				Walker.health -= this.damage;
				Walker.state = 2;
				return;
			}
		}

		for (int i = 0; i < patrolEnemies.length; ++i) {
			if (!patrolEnemies[i].alive)
				continue;
			if (patrolEnemies[i].state != 0 && patrolEnemies[i].state != 1)
				continue;
			if (patrolEnemies[i].cooldown > 0)
				continue;

			int heightDiff = patrolEnemies[i].heights[patrolEnemies[i].state]
					- patrolEnemies[i].heights[0];
			if (overlaps(patrolEnemies[i].x, patrolEnemies[i].y - heightDiff,
					patrolEnemies[i].widths[patrolEnemies[i].state],
					patrolEnemies[i].heights[patrolEnemies[i].state], posX,
					posY, this.frameWidth, this.frameHeight)) {

				this.active = false;
				this.state = 0;
				this.explodeFrame = 0;
				patrolEnemies[i].lives = patrolEnemies[i].lives - this.damage;
				patrolEnemies[i].state = 2;
				return;
			}
		}

		for (int i = 0; i < guardEnemies.length; ++i) {
			if (!guardEnemies[i].alive)
				continue;
			if (guardEnemies[i].state != 0 && guardEnemies[i].state != 1)
				continue;
			if (guardEnemies[i].cooldown > 0)
				continue;

			int heightDiff = guardEnemies[i].heights[guardEnemies[i].state]
					- guardEnemies[i].heights[0];

			if (overlaps(guardEnemies[i].x, guardEnemies[i].y - heightDiff,
					guardEnemies[i].widths[guardEnemies[i].state],
					guardEnemies[i].heights[guardEnemies[i].state], posX, posY,
					this.frameWidth, this.frameHeight)) {

				this.active = false;
				this.state = 0;
				this.explodeFrame = 0;
				guardEnemies[i].lives = guardEnemies[i].lives - this.damage;
				guardEnemies[i].state = 2;
				return;
			}
		}
	}

	/**
	 * Ignored while GameConfig.cooldown is positive. On overlap, non-type-2 chains hurt the player
	 * at once and disappear, while type 2 only starts its burst and leaves the damage to render.
	 */
	public void checkRectHit(int hitX, int hitY, int hitW, int hitH) {
		if (!this.active)
			return;
		if (GameConfig.cooldown > 0)
			return;

		if (overlaps(hitX, hitY, hitW, hitH, posX, posY, this.frameWidth,
				this.frameHeight)) {
			if (this.type == 2) {
				this.state = 1;
			} else {
				MainCanvas.health -= this.damage;
				GameConfig.state = 13;
				MainCanvas.chainState = 0;
				this.active = false;
			}
		}
	}

	/**
	 * The left test subtracts frameWidth, so a chain is dropped once posX comes within one frame
	 * width of the left edge; with frameWidth 24 that happens at posX 24.
	 */
	public void checkBounds() {
		if (!this.active)
			return;

		if (posY <= 0 || posY >= bottomBound || (posX - this.frameWidth) <= 0
				|| posX >= rightBound) {
			this.active = false;
			this.travelled = 0;
		}
	}
}
