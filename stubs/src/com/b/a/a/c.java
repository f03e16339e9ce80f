/*
 * Stand-in for the Hessian client library that the app calls under the name com.b.a.a.c:
 * a(api, url) hands on to com.caucho:hessian's HessianProxyFactory, which makes a proxy of the
 * interface that calls the service at url.
 */
package com.b.a.a;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;

public class c {

	public Object a(Class<?> api, String url) throws MalformedURLException {
		return new HessianProxyFactory(api.getClassLoader()).create(api, url, api.getClassLoader());
	}
}
