package appservice;

/**
 * The app-wide service handed out by app.service.ServiceLocator.getInstance(Context).
 */
public interface AppService {
}
