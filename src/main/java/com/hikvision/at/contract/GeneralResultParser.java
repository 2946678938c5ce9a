/*
 * Parses a result by first checking that it reports success and that its code equals the success
 * code, then handing the data to the DataParser.
 */
package com.hikvision.at.contract;

import com.hikvision.res.Text;

final class GeneralResultParser<T> extends DefaultResultParser<T> {

    private final DataParser<T> mDataParser;

    private GeneralResultParser(DataParser<T> dataParser) {
        mDataParser = dataParser;
    }

    @Override
    public T parse(ResponseResult result) throws ContractException {
        ResponseCode code = result.getCode();
        boolean ok = result.isSuccess() && code.isOk();
        // On failure, throws a ContractException that carries the result's code and message, with
        // no cause.
        if (!ok) {
            Text message = result.getMessage();
            throw ContractException.builder()
                    .code(code)
                    .message(message)
                    .build();
        }
        return mDataParser.parse(result.getData());
    }

    public static <T> GeneralResultParser<T> of(DataParser<T> dataParser) {
        return new GeneralResultParser<>(dataParser);
    }

}
