package com.garlevel.filters;

import com.garlevel.ibps.security.xss.SECApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Plays the web tier's security filter, the caller of RequestValidatorImpl: a Jetty on loopback
 * whose filter hands each request to validateRequest and refuses it with 541 when that is the
 * answer's status; what passes reaches a servlet that answers 200. The filter library keeps its
 * settings in the servlet context as "sECApplication", where RequestValidatorImpl looks them up.
 * Schemas are read from seconfig/&lt;module&gt;/&lt;key&gt;.schema under SEC_Config_Location, which is
 * unset here (no Omni_Configurations.xml in the classes folder), so under the working directory.
 */
public class RequestValidatorExample implements Filter
{
	private final RequestValidatorImpl validator = new RequestValidatorImpl();

	private final SECApplication secApplication;

	RequestValidatorExample(SECApplication secApplication)
	{
		this.secApplication = secApplication;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		if ("541".equals(validator.validateRequest((HttpServletRequest) request, (HttpServletResponse) response, secApplication).get("status")))
			((HttpServletResponse) response).setStatus(541);
		else
			chain.doFilter(request, response);
	}

	/** Starts the example on a free loopback port for a module and its white-listing mode ("D", "C" or "PC"). */
	public static Server start(String module, String mode) throws Exception
	{
		SECApplication secApplication = new SECApplication()
		{
			public String getM_strModuleName()
			{
				return module;
			}

			public String getM_strWhiteListingMode()
			{
				return mode;
			}
		};
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setAttribute("sECApplication", secApplication);
		context.addFilter(new FilterHolder(new RequestValidatorExample(secApplication)), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new HttpServlet()
		{
			protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			{
			}
		}), "/*");
		Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		server.setHandler(context);
		server.start();
		return server;
	}
}
