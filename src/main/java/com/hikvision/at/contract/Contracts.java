/*
 * Static helpers that build typed result accessors and parsers. The HttpRequest overload gets the
 * response through Https.responseAccessorOf and hands it to TypedResultAccessor together with the
 * parser.
 */
package com.hikvision.at.contract;

import com.hikvision.at.http.HttpRequest;
import com.hikvision.at.http.HttpResponse;
import com.hikvision.at.http.Https;
import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.accessor.Accessor;

public final class Contracts {

    private Contracts() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(this.getClass() + " cannot be instantiated.");
    }

    public static <T> Accessor<T> typedResultAccessorOf(HttpRequest request, ResultParser<T> parser) {
        return typedResultAccessorOf(Https.responseAccessorOf(request), parser);
    }

    public static <T> Accessor<T> typedResultAccessorOf(Accessor<HttpResponse<String>> accessor, ResultParser<T> parser) {
        return TypedResultAccessor.of(accessor, parser);
    }

    public static <T> CompositeResultParser<T> generalResultParserOf(DataParser<T> parser) {
        return GeneralResultParser.of(parser);
    }

    /**
     * Returns the parser itself when it is already composite; otherwise wraps it in
     * WrapperResultParser so it can join chains.
     */
    public static <T> CompositeResultParser<T> composite(ResultParser<T> parser) {
        return parser instanceof CompositeResultParser ?
                ((CompositeResultParser<T>) parser) : new WrapperResultParser<>(parser);
    }

}
