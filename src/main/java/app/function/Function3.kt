package app.function

import app.core.ResultFunction

/**
 * 接口3函数
 *
 *
 * 支持第一个参数类型 [P1]
 * 支持第二个参数类型 [P2]
 * 支持第三个参数类型 [P3]
 * 支持返回参数类型 [R]
 *
 */
public abstract interface Function3<P1, P2, P3, R> : ResultFunction<R> {

    /**
     * 调用者;
     * @param p1 指向[P1]
     * @param p2 指向[P2]
     * @param p3 指向[P3]
     * @return 规正类型[R]的返回值
     */
    public abstract fun invoke(p1: P1, p2: P2, p3: P3): R

}
