/*
 * Registers one profile twice under the same subsystem, name and tag, one second apart with a time
 * marked in between. It then walks the versions with getPrevious and getNext and asks which
 * version was valid at the marked time.
 */
package jalbeno;

import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.ConfigurationFacade;
import org.lsst.ccs.config.DataFlavour;
import org.lsst.ccs.config.DeprecationListener;
import org.lsst.ccs.config.Factories;
import org.lsst.ccs.config.SubsystemDescription;
import org.lsst.ccs.config.dao.hibernate.HibernateDAO;

public class TstTiming {
	
	public static void main(String[] args) throws Exception {

		HibernateDAO dao =  new HibernateDAO(); 
		ConfigurationFacade facade = new ConfigurationFacade(dao);
		// The listener only prints what is being deprecated.
		facade.setDeprecationListener(new DeprecationListener() {
			public void subsystemDeprecating(SubsystemDescription description) {
				System.out.println(".........deprecating subsystem description : " + description);
			}
			public void configProfileDeprecating(ConfigProfile profile) {
				System.out.println(".........deprecating config profile : " + profile);
			}
		});
		SubsystemDescription subsystemDescription = Factories.createRawSubsystemDescription("mySubsystem", "", "jdoe", "1.0", "dummy string", DataFlavour.DUMMY_TEXT);
		System.out.println("---> registering a subsystem");
		facade.registerSubsystemDescription(subsystemDescription);		
		System.out.println("created subsystem description  : "+ subsystemDescription);
		System.out.println("---> registering a profile");
		ConfigProfile profile1 = Factories.createRawConfigProfile(subsystemDescription, "profile1", "tag", "jdoe", 5);
		// The facade refuses a profile whose description is not stored and current, so the
		// registration above has to come first.
		facade.registerConfigProfile(profile1);
		System.out.println(" registered profile :" + profile1 + " --> " +profile1.getSubsystemDescription());
		System.out.println("Sleeping ....");
		Thread.sleep(1000);
		// The mark sits between two one-second sleeps, so it falls strictly after the first
		// registration of profile1 and before the second; the date lookup below relies on that
		// gap.
		long date=System.currentTimeMillis(); // mark the time 
		Thread.sleep(1000);
		System.out.println("---> registering same profile");
		// A new object with the same subsystem, name and tag as profile1, registered only after
		// the marked time.
		ConfigProfile profile = Factories.createRawConfigProfile(subsystemDescription, "profile1", "tag", "jdoe", 5);
		System.out.println(" registered profile :" + profile);
		facade.registerConfigProfile(profile);		
		System.out.println("---> getting previous  profile");
		// Registering the second object ended profile1's version at the second one's start t1, so
		// the search for an end not after t1 finds that first version.
		ConfigProfile pprof = facade.getPrevious(profile);
		System.out.println(" previous registered profile :" + pprof);
		System.out.println("---> getting next  profile");
		// Walks forward from the profile getPrevious returned, not from the second registration.
		pprof = facade.getNext(pprof);
		System.out.println(" next registered profile :" + pprof);
		System.out.println("---> getting  a profile at a date");
		// With the first version valid from t0 up to t1 and date about t0 + 1000 ms, only that
		// version has start <= date < end, so it is returned.
		pprof = facade.getConfigValidAt("mySubsystem", "profile1", "tag", date);
		System.out.println(" at date registered profile :" + pprof);
				
	}
}
