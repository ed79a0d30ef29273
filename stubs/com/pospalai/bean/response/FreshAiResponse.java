// Stand-in for the AI recognition SDK's fresh-produce recognition response.
package com.pospalai.bean.response;

public class FreshAiResponse extends BaseAiResponse {
}
