/*
 * Passes parsing to a wrapped ResultParser. Support checks are passed on only when the wrapped
 * parser is a CompositeResultParser; otherwise the DefaultResultParser rule applies.
 */
package com.hikvision.at.contract;

final class WrapperResultParser<T> extends DefaultResultParser<T> {

    private final ResultParser<T> mParser;

    WrapperResultParser(ResultParser<T> parser) {
        mParser = parser;
    }

    @Override
    public boolean support(ResponseResult result) {
        return (mParser instanceof CompositeResultParser<?>) ?
                ((CompositeResultParser<?>) mParser).support(result) :
                super.support(result);
    }

    @Override
    public T parse(ResponseResult result) throws ContractException {
        return mParser.parse(result);
    }
}
