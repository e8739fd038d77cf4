package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * QueryParameterParticipantParser receives an input string and parses the String to extract
 * Event Participant Resource types and Ids contained therein.
 * The parser returns the Resources in a List.
 * 
 * The input string has to follow this syntax, or the parser has to throw a ParserException. 
 * The parser assumes, white spaces between language elements is OK.
 * 
 * syntax = {PARTICIPANT_TYPE_1}:{ID1,...,IDn};...;{PARTICIPANT_TYPE_n}:{ID1,...,IDn}
 * PARTICIPANT_TYPE_1 = String
 * ID1 = String
 * 
 * 
 * Working examples:
 * participant=service-interface:xyz,667f6522-71f7-43a4-b727-5f25fd86cefa;vm:abc,def
 *  
  */
public class QueryParameterParticipantParser implements Parser<List<Resource>> {
		
	/**
	 * The syntax of the input string.
	 * Used in ParserExceptions, to provide a detailed description what was 
	 * expected by the parser.
	 */
	private static final String SYNTAX = "{PARTICIPANT_TYPE_1}:{ID1,...,IDn};...;" +
										"{PARTICIPANT_TYPE_n}:{ID1,...,IDn}}";

	/*
	 * Resources returned by QueryParameterParticipantParser
	 */
	private class EventParticipants implements Resource {
		/**
		 * Each instance holds one type/id pair, and getName returns the type.
		 */
		private String resourceType;
		private String id;
		
		/**
		 * The id comes first and the type second, the reverse of the query syntax.
		 */
		public EventParticipants(String id, String resourceType) {
			this.id = id;
			this.resourceType = resourceType;
		}

		@Override
		public String getResourceType() {
			return resourceType;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return getResourceType();
		}
	}
	
	/**
	 * Parses an input string.
	 * @param participantQueryParm the String to be parsed. The expected syntax is shown in SYNTAX.
	 * White spaces are trimmed out of type and id Strings.
	 * @return List<Resource> a list of resources derived from "participant" type:id tuples.
	 * @throws ParserException
	 * thrown by the parser, if the input string has illegal syntax.
	 */
	@Override
	public List<Resource> parse(String participantQueryParm) throws ParserException {
		
		List<Resource> eventParticipants = new ArrayList<Resource>();
		
		// Java's split drops trailing empty strings, so a trailing ";" is accepted. An empty entry
		// between two ";" fails the colon check below.
		String[] participantTypeIds = participantQueryParm.split(";"); // split each participant entry apart		
		for (String participant : participantTypeIds) {
			// An entry needs exactly one colon with text after it. "vm:a:b" and "vm:" are both
			// rejected.
			String[]typeValueSplit = participant.split(":");  // separate type from values
			if (typeValueSplit.length != 2) {
				throw new ParserException(Messages.getInstance(),"error.parsing.participant.query.parm.missing.colon" , new Object[] {participantQueryParm, Arrays.toString(typeValueSplit), SYNTAX });
			}
			// An empty type before the colon is rejected. Only the exact empty string is tested.
			if (typeValueSplit[0].equals("")) {
				throw new ParserException(Messages.getInstance(),"error.parsing.participant.query.parm.missing.type" , new Object[] {participantQueryParm, Arrays.toString(typeValueSplit), SYNTAX});
			}
			// Every id becomes its own resource sharing the type: "vm:abc,def" gives (vm,abc) and
			// (vm,def). An empty id between two commas is kept as "".
			String[] ids = typeValueSplit[1].split(","); // separate values from one another
			for (int idIndex = 0; idIndex < ids.length; idIndex = idIndex + 1) {
				eventParticipants.add(new EventParticipants(ids[idIndex].trim(), typeValueSplit[0].trim()));
			}
		}
		return eventParticipants;
	}
}
