/*
 * Walks the version life cycle of subsystem descriptions and configuration profiles through a
 * local ConfigurationFacade, with a few reads made straight on the HibernateDAO. Each registration
 * or deprecation stamps times and ends the current version with the same name and tag, so every
 * step depends on what the earlier steps left current. The run checks that re-registering a stored
 * object adds nothing, that a copy supersedes the original, that an ended description refuses new
 * profiles and that a profile refuses a configuration above its level.
 */
package jalbeno;

import java.util.List;

import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.ConfigurationFacade;
import org.lsst.ccs.config.DataFlavour;
import org.lsst.ccs.config.DeprecationListener;
import org.lsst.ccs.config.Factories;
import org.lsst.ccs.config.ParameterBase;
import org.lsst.ccs.config.ParameterConfiguration;
import org.lsst.ccs.config.ParameterDescription;
import org.lsst.ccs.config.SubsystemDescription;
import org.lsst.ccs.config.dao.hibernate.HibernateDAO;

public class TstIDlifeCycle {

    public static void main(String[] args) throws Exception {
        HibernateDAO dao = new HibernateDAO();
        // Facade calls here need no begin and end; the direct DAO calls below do.
        ConfigurationFacade facade = new ConfigurationFacade(dao);
        facade.setDeprecationListener(new DeprecationListener() {
            public void subsystemDeprecating(SubsystemDescription subsystemDescription) {
                System.out.println(".........deprecating subsystem description : " + subsystemDescription);
            }

            public void configProfileDeprecating(ConfigProfile configProfile) {
                System.out.println(".........deprecating config profile : " + configProfile);
            }
        });



        // registering a subsystem


        SubsystemDescription subsystemDescription = Factories.createRawSubsystemDescription("mySubsystem", "", "smith", "1.0", "dummy string", DataFlavour.DUMMY_TEXT);

	System.out.println("---> registering a subsystem");        
        // Registration sets the id and start timestamp on the object passed in; any current
        // description with the same name and tag is ended first, and the listener prints it.
        facade.registerSubsystemDescription(subsystemDescription);

	// The id is read from the object passed in; registration is expected to set it as a side
	// effect.
	System.out.println("side effect -> id is : "+subsystemDescription.getId());
	// Kept so the first description can be found as a ghost once the copy below is registered.
	long oldID = subsystemDescription.getId();

	System.out.println("---> now trying to re-register the same object (idempotent)");        
	// Re-registering the same object is expected to change nothing; the id printed next should
	// equal oldID.
	facade.registerSubsystemDescription(subsystemDescription);

	// The id stays oldID because registerSubsystemDescription, seeing a nonzero id, only reads the
	// stored row back; nothing is saved or ended.
	System.out.println("id is : "+subsystemDescription.getId());

	SubsystemDescription anotherDescription = Factories.createSubsystemDescriptionCopy(subsystemDescription);

	System.out.println("---> registering a copy subsystem");        
	// The copy gets its own id; after this the first description is looked up by oldID as a ghost.
	facade.registerSubsystemDescription(anotherDescription);
	// The copy's start timestamp is the same instant at which any current description with its
	// name and tag was ended, so the old version's end equals the new one's start.
	System.out.println("new id is : "+anotherDescription.getId());

	System.out.println("---> getting the ghost subsystem");

	// Direct DAO calls are bracketed by begin and end.
	dao.begin();
	SubsystemDescription ghost = dao.getGhostDescription(oldID);
	dao.end();
	// ghost is used without a null check, so the run stops with an exception if no ghost exists
	// for oldID.
	System.out.println("history : "+ghost+"begin date="+ghost.getStartTimestamp()+"| end date="+ghost.getEndTimestamp());
 
	
	System.out.println("---> getting the ghost subsystem through previous");
	// Same history, reached from the copy instead of by id.
	SubsystemDescription anOldOne = facade.getPrevious(anotherDescription);
	// getPrevious looks for the latest description with the same name and tag whose end is nonzero
	// and not after the copy's start; the original, ended at exactly that start, matches.
	System.out.println("old id is : "+anOldOne.getId());
	
	System.out.println("---> registering a profile");

	ConfigProfile profile1 = Factories.createRawConfigProfile(anotherDescription, "profile1", "tag", "smith", 5);        
	facade.registerConfigProfile(profile1);

	System.out.println(" registered profile :"+profile1+" --> "+profile1.getSubsystemDescription());

      

	System.out.println("---> registering another profile");


	// Same profile name as profile1, told apart by the tag "tag2".
	ConfigProfile profile2 = Factories.createRawConfigProfile(anotherDescription, "profile1", "tag2", "smith", 5);        
	facade.registerConfigProfile(profile2);

	System.out.println(" registered profile :"+profile2+" --> "+profile2.getSubsystemDescription());


	System.out.println("---> re-registering a profile (idempotent)");

	// profile1 has an id now, so the facade only reads it back and no version is added.
	facade.registerConfigProfile(profile1);

	System.out.println(" registered profile :"+profile1+" --> "+profile1.getSubsystemDescription());

	System.out.println("---> registering a copy profile");


	// Same name and tag as profile2, so this registers a copy of it.
	ConfigProfile profile3 = Factories.createRawConfigProfile(anotherDescription, "profile1", "tag2", "smith", 5);        
	// Registering it ends profile2 at profile3's start, and the listener prints profile2.
	facade.registerConfigProfile(profile3);

	System.out.println(" registered profile :"+profile3+" --> "+profile3.getSubsystemDescription());


	// At this point profile3 is the current tag2 version, so the deprecation below ends it, and
	// profile2 is left holding profile3's object.
	System.out.println("---> deprecates the copy profile");
	
	// Profiles are addressed by subsystem name, profile name and tag; the returned value replaces
	// profile2.
	profile2 = facade.deprecateConfigProfile("mySubsystem", "profile1", "tag2");

	 // deprecateSubsystemDescription ends the current profiles of the description before the
	 // description itself, all at one timestamp; here that is profile1, since both tag2 versions
	 // are already ended, and subsystemDescription is reassigned to the ended description.
	 System.out.println("---> deprecates the subsystem description");

	// The "" matches the second field given when the subsystem was created.
	subsystemDescription  = facade.deprecateSubsystemDescription("mySubsystem","");


	dao.begin();
	// Lists the profiles deprecated so far through the PastConfigProfile entity.
	List list = dao.simpleHQLRequest("from PastConfigProfile");
	dao.end();
	for (Object obj: list){
	    ConfigProfile profile = (ConfigProfile) obj;
	    // The @ManyToOne description is fetched eagerly by default, so it comes loaded with each
	    // profile.
	    System.out.println("\tdeprecated:"+profile+"subsEnddate ="+profile.getSubsystemDescription().getEndTimestamp());
	}


	System.out.println("---> registering a profile with a deprecated  subsystem");
	// If creation does not throw, registerConfigProfile reloads the description by id, sees its
	// end timestamp set, rolls back and throws IllegalArgumentException, which the catch below
	// reports.
	try{
	    // Either creating or registering is expected to throw; the two error lines show which step
	    // got through.
	    ConfigProfile profile4 = Factories.createRawConfigProfile(subsystemDescription, "profile1", "tag", "smith", 5);        
	    System.err.println(" test failed: config profile created with deprecated object"+subsystemDescription);
	    facade.registerConfigProfile(profile4);
	    System.err.println(" test failed: illegal creation of configProfile"+subsystemDescription);
	}
	catch (Exception exc){
	    System.out.println("test ok not created :"+exc);
	}

	System.out.println("---> a new subsystem description with parameters");      

        SubsystemDescription subsystemDescription3 = Factories.createRawSubsystemDescription("mySubsystem", "", "smith", "1.0", "dummy string", DataFlavour.DUMMY_TEXT);
        ParameterBase base1 = new ParameterBase("component", "", "param1", "java.lang.String", "");
        ParameterBase base2 = new ParameterBase("component", "", "param2", "java.lang.Integer", "100");
        ParameterBase base3 = new ParameterBase("component", "", "param3", "java.lang.Double", "-0.1");
        // p1 uses 10 where profile5 and the other two parameters use 5; adding config1 alone is
        // expected to throw a level inconsistency.
        ParameterDescription description11 = Factories.createParameterDescription(base1, "descr", "p1", "", "", 10);
        ParameterDescription description21 = Factories.createParameterDescription(base2, "descr", "p2", "", "", 5);
        ParameterDescription description31 = Factories.createParameterDescription(base3, "descr", "p3", "", "", 5);

	subsystemDescription3.addParameterDescriptions(new ParameterDescription[]{description11, description21, description31});

	// No description with this name and "" is current any more, so this registration ends nothing.
	facade.registerSubsystemDescription(subsystemDescription3);

	System.out.println("registered subsystem : "+ subsystemDescription3);

	System.out.println("---> a new profile with parameters");

	ConfigProfile profile5 = Factories.createRawConfigProfile(subsystemDescription3, "profile1", "tag5", "smith", 5);
        ParameterConfiguration config1 = Factories.createParameterConfiguration(description11, "String");
        ParameterConfiguration config2 = Factories.createParameterConfiguration(description21, "100");
        ParameterConfiguration config3 = Factories.createParameterConfiguration(description31, "10.0");
	// The level check runs over the whole array before anything is added, and 10 > 5 fails it, so
	// profile5 is still empty after the exception.
	try {
	    profile5.addParameterConfigurations(new ParameterConfiguration[]{config1});// will not work
	    System.err.println("TEST FAILED: illegal level");
	}
	catch (Exception exc){
	    System.out.println("TEST OK : level inconsistency detected :"+exc);
	}

	// Only the two configurations with matching levels are added and registered.
	profile5.addParameterConfigurations(new ParameterConfiguration[]{config2,config3});


	facade.registerConfigProfile(profile5); 
	System.out.println("registered profile : "+profile5);

	
	
	// profile5 is the only current profile of subsystemDescription3, so it is ended at the same
	// timestamp as the description.
	System.out.println("---> Deprecating a complete subsystem"); 

	// Deprecates subsystemDescription3, the current description under this name and "".
	facade.deprecateSubsystemDescription("mySubsystem","");

	dao.begin();
	// Unlike the earlier query, the loop runs before end, inside the same bracket.
	List list1 = dao.simpleHQLRequest("from PastParameterConfiguration");
	for (Object obj: list1){
	    System.out.println("\t deprecated configuration :"+obj); 
	}
	dao.end();

	// Every description in this run was created with "" in that position, so none is current under
	// "no Tag"; the facade then ends nothing and returns null, which exercises the empty case.
	facade.deprecateSubsystemDescription("mySubsystem","no Tag");

	System.out.println("THE END");
    }	
}
