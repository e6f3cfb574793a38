// Stand-in for Create catnip's net.createmod.catnip.outliner.Outline: the game's renderer, which draws nothing here.
package net.createmod.catnip.outliner;

public abstract class Outline {
    protected final OutlineParams params = new OutlineParams();

    public OutlineParams getParams() {
        return params;
    }

    public static class OutlineParams {
        private int color = 0xFFFFFF;
        private float lineWidth = 1.0f / 32.0f;

        public OutlineParams colored(int color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public int getColor() {
            return color;
        }

        public float getLineWidth() {
            return lineWidth;
        }
    }
}
