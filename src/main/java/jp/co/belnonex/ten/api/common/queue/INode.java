package jp.co.belnonex.ten.api.common.queue;

/**
 * 各ノイードのGenericsベースクラス型です
 */
public interface INode {
}
