// Stand-in for FragNav's FragNavTransactionOptions (com.ncapdevi.fragnav), which no registry here
// serves: own code holding the custom animations that FragNavController applies to its transactions.
package com.ncapdevi.fragnav;

public class FragNavTransactionOptions {
    final int enterAnimation;
    final int exitAnimation;
    final int popEnterAnimation;
    final int popExitAnimation;

    private FragNavTransactionOptions(Builder builder) {
        enterAnimation = builder.enterAnimation;
        exitAnimation = builder.exitAnimation;
        popEnterAnimation = builder.popEnterAnimation;
        popExitAnimation = builder.popExitAnimation;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * This builder offers only custom animations, unlike FragNav's, which also sets shared
     * elements, transitions, breadcrumb titles and allowStateLoss.
     */
    public static final class Builder {
        private int enterAnimation;
        private int exitAnimation;
        private int popEnterAnimation;
        private int popExitAnimation;

        private Builder() { }

        public Builder customAnimations(int enterAnimation, int exitAnimation) {
            this.enterAnimation = enterAnimation;
            this.exitAnimation = exitAnimation;
            return this;
        }

        public Builder customAnimations(int enterAnimation, int exitAnimation, int popEnterAnimation, int popExitAnimation) {
            this.popEnterAnimation = popEnterAnimation;
            this.popExitAnimation = popExitAnimation;
            return customAnimations(enterAnimation, exitAnimation);
        }

        public FragNavTransactionOptions build() {
            return new FragNavTransactionOptions(this);
        }
    }
}
