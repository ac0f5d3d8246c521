// Stand-in for Minecraft 1.20.1's GameTestHelper: what a running game test reports back through (only what Bee Workforce calls).
package net.minecraft.gametest.framework;

public class GameTestHelper {
    private boolean succeeded;

    GameTestHelper() {
    }

    /** succeed. */
    public void m_177412_() {
        this.succeeded = true;
    }

    /** assertTrue: fails the test with the message when the condition is false. */
    public void m_246336_(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    boolean hasSucceeded() {
        return this.succeeded;
    }
}
