// Stand-in for the JCard payment SDK's com.jcard.vo.JCardResultVo: the result of a payment (never made here).
package com.jcard.vo;

public class JCardResultVo {
}
