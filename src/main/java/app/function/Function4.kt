package app.function

import app.core.ResultFunction

/**
 * 接口4函数
 *
 *
 * 支持第一个参数类型 [P1]
 * 支持第二个参数类型 [P2]
 * 支持第三个参数类型 [P3]
 * 支持第四个参数类型 [P4]
 * 支持返回参数类型 [R]
 *
 */
public abstract interface Function4<P1, P2, P3, P4, R> : ResultFunction<R> {

    /**
     * 调用者;
     * @param P1 指向[P1]
     * @param P2 指向[P2]
     * @param P3 指向[P3]
     * @param P4 指向[P4]
     * @return 规正类型[R]的返回值
     */
    public abstract fun invoke(P1: P1, P2: P2, P3: P3, P4: P4): R

}
