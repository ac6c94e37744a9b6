/*
 * A pool of up to 500 particles, kept in parallel static arrays where each index is one slot.
 * createParticle fills slots in turn through a shared wrap-around cursor. updateParticles moves
 * each active slot one tick, and paintParticles draws it with a sprite from X.game chosen by its
 * type. initParticles resets the cursor and the colour table, while resetParticles only clears the
 * active flags.
 */
package sk.minotra.pizzaninja;

import javax.microedition.lcdui.Graphics;

public class Particles
{
    public static final int MAX_PARTICLES = 500;
    public static final int PARTICLE_TYPE_NORMAL_LIFE = 10;
    public static final int PARTICLE_TYPE_ALIEN_PIECES_LIFE = 350;
    private static boolean[] particleActive = new boolean[MAX_PARTICLES];
    private static int partX[] = new int[MAX_PARTICLES];
    private static int partY[] = new int[MAX_PARTICLES];
    private static int partY2[] = new int[MAX_PARTICLES];
    private static int partVelX[] = new int[MAX_PARTICLES];
    private static int partVelY[] = new int[MAX_PARTICLES];
    private static int partAccX[] = new int[MAX_PARTICLES];
    private static int partAccY[] = new int[MAX_PARTICLES];
    private static int partCol[] = new int[MAX_PARTICLES];
    private static int partSize[] = new int[MAX_PARTICLES];
    private static int partLife[] = new int[MAX_PARTICLES];
    private static int partFrame[] = new int[MAX_PARTICLES];
    private static int partType[] = new int[MAX_PARTICLES];
    /**
     * Six RGB values, filled in by initParticles.
     */
    public static int color[] = new int[6];
    /**
     * Index of the next slot createParticle will try; it always stays in 0..499.
     */
    private static int particleMainCounter = 0;
    private static int partSize2 = 0;

    static final void initParticles()
    {
        particleActive = new boolean[MAX_PARTICLES];
        particleMainCounter = 0;
        color = new int[]
                {
                        0xD22202, 0xFFDF00, 0x4AD202, 0x02B1D2, 0xD202B1, 0x4844F9
                };
    }

    /**
     * Writes into the slot under the cursor, then moves the cursor one step.
     */
    static final void createParticle(int x, int y, int y2, int velX, int velY, int accX, int accY, int size, int col, int life, int type, int frame)
    {
        // If the slot under the cursor is still live, the new particle is dropped, not
        // overwritten, yet the cursor still moves on. A busy pool can therefore lose requests.
        if (!particleActive[particleMainCounter])
        {
            particleActive[particleMainCounter] = true;
            partX[particleMainCounter] = x;
            partY[particleMainCounter] = y;
            partY2[particleMainCounter] = y2;
            partVelX[particleMainCounter] = velX;
            partVelY[particleMainCounter] = velY;
            partAccX[particleMainCounter] = accX;
            partAccY[particleMainCounter] = accY;
            partSize[particleMainCounter] = size;
            partCol[particleMainCounter] = col;
            partFrame[particleMainCounter] = frame;
            partLife[particleMainCounter] = life;
            partType[particleMainCounter] = type;
        }
        particleMainCounter++;
        // Wraps around, so after slot 499 the next try is slot 0.
        if (particleMainCounter >= MAX_PARTICLES)
        {
            particleMainCounter = 0;
        }
    }

    static final void updateParticles()
    {
        for (int i = 0; i < MAX_PARTICLES; i++)
        {
            if (particleActive[i])
            {
                // Only types above 1 expire by lifetime. The other types stay active until they
                // leave the top edge, even though their life keeps counting down.
                if (partLife[i] <= 0 && partType[i] > 1)
                {
                    particleActive[i] = false;
                }
                // Removes the particle once it lies fully above the screen. For example, size 8 at
                // y = -8 is removed. This is not an else of the life check, so an expired particle
                // still moves one more step in the same tick.
                if (partY[i] <= -partSize[i])
                {
                    particleActive[i] = false;
                }
                else
                {
                    partLife[i]--;
                    // Velocities are divided before use, and the result is cut toward zero, so
                    // velX 5 moves 1 pixel and velY 3 moves 1 pixel. Acceleration is added after
                    // the move, so it only shows from the next tick.
                    partX[i] += partVelX[i] / 3;
                    partY[i] += partVelY[i] / 2;
                    partVelX[i] += partAccX[i];
                    partVelY[i] += partAccY[i];
                    if (partType[i] > 1)
                    {
                        // Types above 1 cycle through frames 0..6, seven frames, which matches the
                        // stride of 7 used when painting.
                        if (partFrame[i] < 6)
                        {
                            partFrame[i]++;
                        }
                        else
                        {
                            partFrame[i] = 0;
                        }
                    }
                    else if (partType[i] == 0 && X.game.mode == 0 && Math.abs(partVelY[i]) > X.game.sprParticles.getHeight() >> 1)
                    {
                        // clamp vertical speed to half the sprite height, keeping its sign
                        partVelY[i] = (X.game.sprParticles.getHeight() >> 1) * (partVelY[i] / Math.abs(partVelY[i]));
                    }
                }
            }
        }
    }

    static final void resetParticles()
    {
        // The cursor is left as it is, so new particles continue from the last slot tried.
        for (int i = 0; i < MAX_PARTICLES; i++)
        {
            particleActive[i] = false;
        }
    }

    static final void paintParticles(Graphics g)
    {
        for (int i = 0; i < MAX_PARTICLES; i++)
        {
            if (particleActive[i])
            {
                partSize2 = partSize[i] >> 1;
                // Picks the sprite sheet by type: 0 normal, 1 dark, above 1 confetti, -1 sharp, -2
                // coin. Any other negative type stays active but is never drawn.
                if (partType[i] == 0)
                {
                    X.game.sprParticles.setFrame(partFrame[i]);
                    X.game.sprParticles.setPosition(partX[i], partY[i]);
                    X.game.sprParticles.paint(g);
                }
                else if (partType[i] == 1)
                {
                    X.game.sprDarkParticles.setFrame(partFrame[i]);
                    X.game.sprDarkParticles.setPosition(partX[i], partY[i]);
                    X.game.sprDarkParticles.paint(g);
                }
                else if (partType[i] > 1)
                {
                    // The confetti sheet holds one run of seven frames per type, starting at type
                    // 2. Type 3 at frame 4 shows sheet frame 7 + 4 = 11.
                    X.game.sprConfettes.setFrame(((partType[i] - 2) * 7) + partFrame[i]);
                    X.game.sprConfettes.setPosition(partX[i], partY[i]);
                    X.game.sprConfettes.paint(g);
                }
                else if (partType[i] == -1)
                {
                    X.game.sprSharp.setFrame(partFrame[i]);
                    X.game.sprSharp.setPosition(partX[i], partY[i]);
                    X.game.sprSharp.paint(g);
                }
                else if (partType[i] == -2)
                {
                    // Coin particles always show frame 8 and ignore their stored frame.
                    X.game.sprCoins.setFrame(8);
                    X.game.sprCoins.setPosition(partX[i], partY[i]);
                    X.game.sprCoins.paint(g);
                }
            }
        }
    }
}
