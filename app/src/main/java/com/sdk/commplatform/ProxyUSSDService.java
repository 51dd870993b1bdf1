package com.sdk.commplatform;

/**
 * One more proxy service: Android keeps one instance per service class, and each proxy serves the
 * first SDK service it is started for, so each SDK service that runs beside the others needs a
 * proxy class of its own. It shares ProxyService's class loader, resources and analytics, which
 * startCotext hands over.
 */
public class ProxyUSSDService extends ProxyService {
}
