package com.hikvision.util.function;

/**
 * 可通过andThen、map等方式进行复合的消费者。
 * @param <T> 被消费的类型Type of the Consumer.
 * @see Consumer
 */
public interface CompositeConsumer<T> extends Consumer<T>, NonPublicImplementer {

    /**
     * 返回一个带消费完{@code this}还要消费参数{@code after}的结果的组合消费者。
     * @param after 第二个消费者The second consumer to accept the value that
     * has been applied this consumer.
     * @return 一个组合消费者It returns a composite consumer.
     */
    CompositeConsumer<T> andThen(Consumer<? super T> after);

    /**
     * 返回一个带转换参数{@code function}返回对象后再转消费
     * {@code this}消费者的组合消费者。
     * @param function 被转换接口To transform the input type to
     * the type this consumer can accept.
     * @param <U> 上一个消费者参数类型The type input to the consumer has created.
     * @return 一个组合消费者It returns a composite consumer.
     */
    <U> CompositeConsumer<U> map(Function<? super U, ? extends T> function);
}
