/*
 * Declares what a pull-to-refresh header or footer must support: callers push a State into it,
 * read the State back, report pull progress and ask for its content size.
 */
package com.belmera.afterdrivingdriver.pullrefreshview;

public interface ILoadingLayout {

	public enum State {

		/**
		 * Initial 中立
		 */
		NONE,

		/**
		 * 默认
		 */
		RESET,

		/**
		 * 下拉准备刷新
		 */
		PULL_TO_REFRESH,

		/**
		 * 释放立即刷新
		 */
		RELEASE_TO_REFRESH,

		/**
		 * 正在刷新
		 */
		REFRESHING,

		@Deprecated
		LOADING,

		/**
		 * 没有更多数据
		 */
		NO_MORE_DATA;
	}

	public void setState(State state);

	public State getState();

	public void onPull(float scaleOfLayout);

	public int getContentSize();
}
