/*
 * Stand-in for the HTTP module's callback (obfuscated as com.httpmodule.l), which can't be had
 * here: the first method gets the response, the second the I/O failure.
 */
package com.httpmodule;

import java.io.IOException;

public interface l {
    void a(k call, aj response);

    void a(k call, IOException e);
}
