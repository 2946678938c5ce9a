/*
 * Base for composite parsers that accepts every result by default and builds chains. compose puts
 * the given parser first, and andThen puts it after this one. Each chained parser asks its members
 * in that order and parses with the first one that supports the result.
 */
package com.hikvision.at.contract;

import com.hikvision.util.Objects;

abstract class DefaultResultParser<T> implements CompositeResultParser<T> {

    /**
     * Because this returns true, a chain whose first member keeps this default never reaches the
     * later members.
     */
    @Override
    public boolean support(ResponseResult result) {
        return true;
    }

    @Override
    public CompositeResultParser<T> compose(ResultParser<T> before) {
        Objects.requireNonNull(before);
        return new DefaultResultParser<T>() {
            @Override
            public boolean support(ResponseResult result) {
                // Wraps before again on each call, because only the plain ResultParser is held.
                return Contracts.composite(before).support(result) || DefaultResultParser.this.support(result);
            }

            @Override
            public T parse(ResponseResult result) throws ContractException {
                CompositeResultParser<T> parser = Contracts.composite(before);
                if (parser.support(result)) {
                    return parser.parse(result);
                }
                if (DefaultResultParser.this.support(result)) {
                    return DefaultResultParser.this.parse(result);
                }
                // Reached only when neither member supports the result.
                throw new UnsupportedOperationException("Cannot parse the response result:" + result);
            }
        };
    }

    @Override
    public CompositeResultParser<T> andThen(ResultParser<T> after) {
        Objects.requireNonNull(after);
        return new DefaultResultParser<T>() {
            @Override
            public boolean support(ResponseResult result) {
                return DefaultResultParser.this.support(result) || Contracts.composite(after).support(result);
            }

            @Override
            public T parse(ResponseResult result) throws ContractException {
                // Example: with a.andThen(b), a result that a supports is parsed by a even if b
                // also supports it.
                if (DefaultResultParser.this.support(result)) {
                    return DefaultResultParser.this.parse(result);
                }
                CompositeResultParser<T> parser = Contracts.composite(after);
                if (parser.support(result)) {
                    return parser.parse(result);
                }
                throw new UnsupportedOperationException("Cannot parse the response result:" + result);
            }
        };
    }

}
