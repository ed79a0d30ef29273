// Stand-in for the AI recognition SDK's response base class (the SDK is not served by any registry).
package com.pospalai.bean.response;

import java.io.Serializable;

public class BaseAiResponse implements Serializable {
}
