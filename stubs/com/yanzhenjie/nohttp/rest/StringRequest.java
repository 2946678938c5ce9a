// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): a request whose reply is read as text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringRequest extends Request<String> {
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public String parseResponse(Map<String, List<String>> headers, byte[] body) {
        String charset = "UTF-8";
        List<String> types = headers.get("Content-Type");
        if (types != null && !types.isEmpty()) {
            Matcher matcher = CHARSET.matcher(types.get(0));
            if (matcher.find()) {
                charset = matcher.group(1).replace("\"", "");
            }
        }
        return new String(body, Charset.forName(charset));
    }
}
