package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The stage progress kept in record "a", and the ball of the level being played.
 */
public class Board extends Scroller {

    // Contact kinds of the ball; Game notifies the second party of kinds 4 and 16.
    private static final int FLOOR = 3;
    private static final int BLOCK = 2;
    private static final int CREATURE = 8;
    private static final int HELPER = 32;
    private static final int PADDLE = 16;

    // Progress of each stage.
    public int[] states;

    // Stage rewards collected.
    public boolean[] flags;

    // The stage a cheat code unlocked last.
    public int current;

    private Game game;

    private int size;

    private boolean active;

    private boolean attached;

    private boolean flying;

    public Board(Game game, int size) {
        this.game = game;
        this.size = size;
    }

    public void init() {
        states = new int[size];
        flags = new boolean[size];
        halfWidth = 3 << 16;
        halfHeight = 3 << 16;
    }

    public int progressOf(int stage) {
        return states[stage];
    }

    public void setProgress(int stage, int progress) {
        states[stage] = progress;
    }

    public boolean isSet(int stage) {
        return flags[stage];
    }

    public void setUnlocked(int stage, boolean set) {
        flags[stage] = set;
    }

    public void submit(int stage) {
        flags[stage] = true;
    }

    /**
     * Clears the progress.
     */
    public void clear() {
        for (int i = 0; i < size; i++) {
            states[i] = 0;
            flags[i] = false;
        }
        current = 0;
    }

    /**
     * Takes the ball out of play.
     */
    public void reset() {
        active = false;
        attached = false;
        flying = false;
    }

    /**
     * At the start of a level the ball waits on the paddle.
     */
    public void start() {
        active = true;
        attached = true;
        flying = false;
        follow();
    }

    public void setActive(boolean on) {
        active = on;
        if (!on) {
            attached = false;
            flying = false;
        }
    }

    public boolean isReady() {
        return !flying;
    }

    public boolean isFlying() {
        return flying;
    }

    /**
     * A waiting ball rides on the paddle until select launches it. A falling ball that reaches
     * the green line while it is held up bounces back, and the line drops.
     */
    public void update() {
        Scroller line = game.greenLine;
        // The ball's foot is turned into screen pixels to meet minLineY; only a falling ball is
        // sent back.
        if (flying && stepY > 0 && line.isHeld() && (posY + halfHeight >> 16) + game.getScrollY() >= line.minLineY) {
            stepY = -stepY;
            line.drop();
        }
        // A flying ball stops here; only a waiting ball follows the paddle.
        if (!active || !attached) {
            return;
        }
        follow();
        if (game.isInPlay() && game.anyKeyPressed(Game.selectKeySet)) {
            attached = false;
            flying = true;
            // Launch: 2 pixels per frame sideways the way the paddle moves, to the right when it
            // stands still, and 3 pixels up.
            stepX = (game.paddle.stepX >= 0 ? 2 : -2) << 16;
            stepY = -3 << 16;
            game.addToStat(2, 1);
        }
    }

    public void advance(int step) {
        if (flying) {
            move(step);
        } else {
            // A ball that is not flying keeps its previous position equal to its position, so it
            // never lags one frame behind.
            prevX = posX;
            prevY = posY;
        }
    }

    public void applyStep(int step) {
        if (flying) {
            rewindTo(step);
        }
    }

    /**
     * Fills the shared contact pool from slot n and returns the next free slot; each check claims
     * contacts[n] when it returns true, and contacts past the pool's end are dropped.
     */
    public int collectContacts(Level[] contacts, int n) {
        if (!flying) {
            return n;
        }
        for (int wall = 0; wall < 4 && n < contacts.length; wall++) {
            if (contacts[n].checkWallHit(this, wall)) {
                if (wall == 3) {
                    contacts[n].state = FLOOR;
                }
                n++;
            }
        }
        FontRenderer paddle = game.paddle;
        // The paddle counts only while the ball falls, so a rising ball that passes through it is
        // not turned down.
        if (!paddle.disabled && n < contacts.length && stepY > 0 && contacts[n].checkBoxHit(this, paddle, PADDLE)) {
            n++;
        }
        Interpolator field = game.field;
        for (int i = 0; i < field.count && n < contacts.length; i++) {
            if (contacts[n].checkBoxHit(this, field.items[i], BLOCK)) {
                n++;
            }
        }
        for (int i = 0; i < game.actors.length && n < contacts.length; i++) {
            if (game.actors[i].isAlive() && contacts[n].checkBoxHit(this, game.actors[i], CREATURE)) {
                n++;
            }
        }
        if (game.helper.isActive() && n < contacts.length && contacts[n].checkBoxHit(this, game.helper, HELPER)) {
            n++;
        }
        Level poles = game.poles;
        if (game.levelFlow.level.isArcade() && poles.units != null) {
            for (int i = 0; i < poles.units.length && n < contacts.length; i++) {
                // Only idle units (state 1) can be struck.
                if (poles.units[i].state == 1 && contacts[n].checkUnitHit(this, poles.units[i], i)) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The ball bounces off what it struck; a block breaks, a creature dies, and the floor loses
     * the ball.
     */
    public void onEvent(Level contact) {
        if (!flying) {
            return;
        }
        switch (contact.state) {
            case FLOOR:
                // A lost ball ends an arcade level with game state 8; elsewhere it goes back on
                // the paddle.
                flying = false;
                game.addToStat(3, 1);
                if (game.levelFlow.level.isArcade()) {
                    game.setGameState(8);
                } else {
                    attached = true;
                    follow();
                }
                return;
            case PADDLE:
                // abs makes the ball go up even if it was already rising.
                stepY = -Math.abs(stepY);
                // Sideways speed from where it struck: a third of its distance from the paddle's
                // centre, capped at 4 pixels. For example, 9 pixels right of centre gives 3 pixels
                // per frame right.
                stepX = Math.max(-4 << 16, Math.min(4 << 16, (posX - contact.otherBox.posX) / 3));
                return;
            case 4:
                // A pole's ramp sends the ball off at 45 degrees to the side it slopes to.
                int speed = Math.abs(stepX) + Math.abs(stepY);
                // The sum of both speeds is split evenly. For example, 2 and 3 pixels give speed
                // 5, so 2.5 sideways and 2.5 - 5 = -2.5 up. Writing stepY as half minus the whole
                // keeps the sum exact when speed is odd.
                stepX = contact.interval * (speed >> 1);
                stepY = (speed >> 1) - speed;
                game.updateCombo(false);
                return;
            case BLOCK:
                // A nonzero interval marks a side hit and flips the sideways speed; zero flips the
                // vertical one.
                bounce(contact.interval);
                game.field.target(((Cell) contact.otherBox).cell);
                return;
            case CREATURE:
                bounce(contact.interval);
                ((Actor) contact.otherBox).kill();
                game.addToStat(6, 1);
                game.addPoints(100, 1, 0, 10, posX, posY, true, 9);
                return;
            default:
                bounce(contact.interval);
                return;
        }
    }

    /**
     * An arcade level is won once its goal is used up.
     */
    public void finishStep() {
        if (active && game.isInPlay() && game.levelFlow.level.isArcade() && game.goalCount == 0) {
            game.updateCombo(true);
        }
    }

    public void draw(Graphics graphics) {
        if (attached || flying) {
            int x = (posX >> 16) + game.getScrollX();
            int y = (posY >> 16) + game.getScrollY();
            graphics.setColor(0xFFFFFF);
            // The 6 by 6 arc is offset by 3 to centre it on the ball.
            graphics.fillArc(x - 3, y - 3, 6, 6, 0, 360);
        }
    }

    private void bounce(int side) {
        if (side != 0) {
            stepX = -stepX;
        } else {
            stepY = -stepY;
        }
    }

    private void follow() {
        FontRenderer paddle = game.paddle;
        posX = paddle.posX;
        // The ball rests on the paddle: their centres are the two half heights apart.
        posY = paddle.posY - paddle.halfHeight - halfHeight;
        prevX = posX;
        prevY = posY;
    }
}
