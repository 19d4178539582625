/*
 * Hands out Retrofit service implementations. It creates one from RetrofitFactory's Retrofit the
 * first time a class is asked for and returns the cached instance after that. getFactory uses
 * double-checked locking on the class for its singleton.
 */
package cc.obnovo.http;

import java.util.HashMap;

public class ApiServicesFactory {
    private static ApiServicesFactory factory = null;

    /**
     * Keyed by fully qualified class name and shared by all callers, since it is static.
     */
    private static final HashMap<String, Object> serviceMap = new HashMap<String, Object>();

    private ApiServicesFactory() {
    }

    public static ApiServicesFactory getFactory() {
        if (factory == null) {
            synchronized (ApiServicesFactory.class) {
                if (factory == null) {
                    factory = new ApiServicesFactory();
                }
            }
        }
        return factory;
    }

    public <T> T getApiService(Class<T> serviceClass) {
        // The cast holds because each entry is stored by create() for the same class name.
        T api = (T) serviceMap.get(serviceClass.getName());
        if (api == null) {
            api = RetrofitFactory.getInstance().getRetrofit().create(serviceClass);
            serviceMap.put(serviceClass.getName(), api);
        }
        return api;
    }
}
