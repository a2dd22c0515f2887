// Stand-in for FragNav's FragNavController (com.ncapdevi.fragnav), which no registry here serves:
// own code keeping one stack of fragments per tab in one container. Only the current tab's top
// fragment is attached; the others are detached. The stacks are saved as fragment tags and found
// again in the restored FragmentManager.
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragNavController {
    private static final String KEY_CURRENT_TAB = "fragnav_current_tab";
    private static final String KEY_TAG_COUNT = "fragnav_tag_count";
    private static final String KEY_TAB_TAGS = "fragnav_tab_tags_";

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final FragNavTransactionOptions mDefaultOptions;
    private final List<Stack<Fragment>> mStacks = new ArrayList<>();
    private int mCurrentTab;
    private int mTagCount;

    private FragNavController(Builder builder) {
        mFragmentManager = builder.mFragmentManager;
        mContainerId = builder.mContainerId;
        mDefaultOptions = builder.mDefaultOptions;
        for (Fragment rootFragment : builder.mRootFragments) {
            Stack<Fragment> stack = new Stack<>();
            stack.push(rootFragment);
            mStacks.add(stack);
        }
        restore(builder.mSavedInstanceState);

        // Restored fragments are already in place; a fresh start adds the first tab's root.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        show(transaction, mStacks.get(mCurrentTab).peek());
        commit(transaction);
    }

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    public void pushFragment(Fragment fragment) {
        Stack<Fragment> stack = mStacks.get(mCurrentTab);
        FragmentTransaction transaction = beginTransaction(mDefaultOptions, false);
        transaction.detach(stack.peek());
        show(transaction, fragment);
        commit(transaction);
        stack.push(fragment);
    }

    /** Pops the current tab's top fragment; the root fragment is never popped. */
    public void popFragment() {
        // At the root this does nothing, whereas FragNav's popFragment throws
        // UnsupportedOperationException rather than pop the root fragment.
        popTo(Math.max(1, mStacks.get(mCurrentTab).size() - 1));
    }

    /** Pops the current tab back to its root fragment. */
    public void clearStack() {
        popTo(1);
    }

    public void switchTab(int index, FragNavTransactionOptions transactionOptions) {
        if (index == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = beginTransaction(transactionOptions, false);
        transaction.detach(mStacks.get(mCurrentTab).peek());
        show(transaction, mStacks.get(index).peek());
        commit(transaction);
        mCurrentTab = index;
    }

    public Stack<Fragment> getCurrentStack() {
        return getStack(mCurrentTab);
    }

    /** A copy of the tab's stack, root first. */
    public Stack<Fragment> getStack(int index) {
        Stack<Fragment> copy = new Stack<>();
        copy.addAll(mStacks.get(index));
        return copy;
    }

    public int getSize() {
        return mStacks.size();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_TAB, mCurrentTab);
        outState.putInt(KEY_TAG_COUNT, mTagCount);
        for (int i = 0; i < mStacks.size(); i++) {
            // A root never shown has no tag yet; it is rebuilt from the root fragments given.
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : mStacks.get(i)) {
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(KEY_TAB_TAGS + i, tags);
        }
    }

    private void restore(Bundle state) {
        if (state == null || !state.containsKey(KEY_CURRENT_TAB)) {
            return;
        }
        mCurrentTab = state.getInt(KEY_CURRENT_TAB);
        mTagCount = state.getInt(KEY_TAG_COUNT);
        for (int i = 0; i < mStacks.size(); i++) {
            ArrayList<String> tags = state.getStringArrayList(KEY_TAB_TAGS + i);
            if (tags == null) {
                continue;
            }
            Stack<Fragment> stack = mStacks.get(i);
            for (int depth = 0; depth < tags.size(); depth++) {
                Fragment fragment = tags.get(depth) != null ? mFragmentManager.findFragmentByTag(tags.get(depth)) : null;
                if (fragment != null) {
                    if (depth == 0) {
                        stack.clear();
                    }
                    stack.push(fragment);
                }
            }
        }
    }

    private void popTo(int depth) {
        Stack<Fragment> stack = mStacks.get(mCurrentTab);
        if (stack.size() <= depth) {
            return;
        }
        FragmentTransaction transaction = beginTransaction(mDefaultOptions, true);
        while (stack.size() > depth) {
            transaction.remove(stack.pop());
        }
        show(transaction, stack.peek());
        commit(transaction);
    }

    private FragmentTransaction beginTransaction(FragNavTransactionOptions options, boolean pop) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (options != null) {
            if (pop) {
                transaction.setCustomAnimations(options.popEnterAnimation, options.popExitAnimation);
            } else {
                transaction.setCustomAnimations(options.enterAnimation, options.exitAnimation);
            }
        }
        return transaction;
    }

    /** Attaches a detached fragment, or adds one the manager does not hold yet under a new tag. */
    private void show(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.add(mContainerId, fragment, fragment.getClass().getName() + (++mTagCount));
        }
    }

    private void commit(FragmentTransaction transaction) {
        transaction.commit();
        mFragmentManager.executePendingTransactions();
    }

    public static final class Builder {
        private final Bundle mSavedInstanceState;
        private final FragmentManager mFragmentManager;
        private final int mContainerId;
        private FragNavTransactionOptions mDefaultOptions;
        private List<Fragment> mRootFragments = new ArrayList<>();

        private Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            mSavedInstanceState = savedInstanceState;
            mFragmentManager = fragmentManager;
            mContainerId = containerId;
        }

        public Builder defaultTransactionOptions(FragNavTransactionOptions transactionOptions) {
            mDefaultOptions = transactionOptions;
            return this;
        }

        public Builder rootFragments(List<Fragment> rootFragments) {
            mRootFragments = rootFragments;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }
}
