// Stand-in for the Facebook SDK 3.x and Facebook's services (a sign-in service, not rebuilt here): the
// members facebookHandler calls. The answer to a Graph request; facebookHandler reads nothing of it.
package com.facebook;

public class Response
{
}
