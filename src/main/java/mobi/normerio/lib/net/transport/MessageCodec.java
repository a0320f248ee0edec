/*
 * Encodes each supported control message into one field of a Packet, and decodes a Packet by
 * checking its fields in a fixed order and building the matching message object. Optional values
 * cross in both directions through has-checks and the set helper, so a null field on a message is
 * an unset protobuf field and the reverse. ChatMessage and ChatroomMessage share the Chat
 * protobuf: its scalar fields are copied by reflection between Chat's descriptor and the message's
 * public fields, while source, options and location take explicit code. Numbers, options and
 * number lists have their own converters, which the public PhoneList and PhoneLookupRecords
 * helpers also use.
 */
package mobi.normerio.lib.net.transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;

import mobi.normerio.lib.aws.S3FileTransfer;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.util.RandomUtil;
import mobi.normerio.lib.wire.control.AudioStatus;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatroomMessage;
import mobi.normerio.lib.wire.control.ConnectionOptions;
import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.normerio.lib.wire.control.DeviceRegistration;
import mobi.normerio.lib.wire.control.EndpointInfo;
import mobi.normerio.lib.wire.control.PingMsg;
import mobi.normerio.lib.wire.control.PresenceInfoMsg;
import mobi.normerio.lib.wire.control.RecordBatch;
import mobi.normerio.lib.wire.control.SessionReqMsg;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.raltetec.wire.control.ControlMessages;
import mobi.raltetec.wire.control.ControlMessages.Chat;
import mobi.raltetec.wire.control.ControlMessages.Packet;

// Maps the wire.control messages to and from the protobuf Packet, and number lists to and from
// PhoneList / PhoneLookupRecords. SessionResponse, AckMessage and AddressMessage stay protobuf.
public final class MessageCodec {

	private MessageCodec() {
	}

	// The wrapped mode: the same packet with a nonce.
	public static Packet toPacket(ControlMessage msg) throws CodecException {
		// Encodes through toPacketRaw, so a message that cannot be encoded throws here too, then
		// copies the packet and adds the nonce; toPacketRaw alone leaves the nonce unset.
		return toPacketRaw(msg).toBuilder().setNonce(RandomUtil.randomString(100)).build();
	}

	/**
	 * The first instanceof branch that matches decides which single Packet field is set; a null
	 * msg matches none and ends in CodecException.
	 */
	public static Packet toPacketRaw(ControlMessage msg) throws CodecException {
		Packet.Builder p = Packet.newBuilder();
		if (msg instanceof DeviceRegistration) {
			DeviceRegistration m = (DeviceRegistration) msg;
			ControlMessages.Registration.Builder b = ControlMessages.Registration.newBuilder();
			set(toNumber(m.address), b::setAddress);
			set(m.manufacturer, b::setManufacturer);
			set(m.model, b::setModel);
			set(m.osVersion, b::setOsVersion);
			set(m.appVersion, b::setAppVersion);
			set(m.locale, b::setLocale);
			set(m.timezone, b::setTimezone);
			p.setRegistration(b);
		} else if (msg instanceof PingMsg) {
			p.setPing(ControlMessages.Ping.newBuilder().setMsgId(((PingMsg) msg).msgId));
		} else if (msg instanceof SessionRequest) {
			SessionRequest m = (SessionRequest) msg;
			ControlMessages.CallRequest.Builder b = ControlMessages.CallRequest.newBuilder();
			set(toNumber(m.source), b::setSource);
			if (m.groups != null) {
				// Groups and destinations are added only when their arrays are present.
				b.addAllGroups(Arrays.asList(m.groups));
			}
			if (m.destinations != null) {
				b.addAllDestinations(toNumbers(m.destinations));
			}
			p.setCallRequest(b);
		} else if (msg instanceof SessionReqMsg) {
			SessionReqMsg m = (SessionReqMsg) msg;
			ControlMessages.JoinRequest.Builder b = ControlMessages.JoinRequest.newBuilder();
			set(toNumber(m.source), b::setSource);
			set(m.chatroomId, b::setChatroomId);
			set(toOptions(m.session), b::setOptions);
			p.setJoinRequest(b);
		} else if (msg instanceof ChatMessage) {
			ChatMessage m = (ChatMessage) msg;
			Chat.Builder b = toChat(m, m.source, m.session, m.location);
			if (m.recipients != null) {
				b.addAllRecipients(toNumbers(m.recipients));
			}
			p.setChat(b);
		} else if (msg instanceof ChatroomMessage) {
			ChatroomMessage m = (ChatroomMessage) msg;
			p.setChatroom(toChat(m, m.source, m.session, m.location));
		} else if (msg instanceof PresenceInfoMsg) {
			PresenceInfoMsg m = (PresenceInfoMsg) msg;
			ControlMessages.Presence.Builder b = ControlMessages.Presence.newBuilder().setMsgId(m.msgId);
			set(toNumber(m.source), b::setSource);
			set(toNumber(m.destination), b::setDestination);
			p.setPresence(b);
		} else if (msg instanceof EndpointInfo) {
			EndpointInfo m = (EndpointInfo) msg;
			ControlMessages.UrlRequest.Builder b = ControlMessages.UrlRequest.newBuilder().setCount(m.count);
			set(m.requestId, b::setRequestId);
			p.setUrlRequest(b);
		} else if (msg instanceof RecordBatch) {
			RecordBatch m = (RecordBatch) msg;
			ControlMessages.UrlBatch.Builder b = ControlMessages.UrlBatch.newBuilder().setComplete(m.complete);
			// records must be non-null; url, bucket and key are set only when present, so a null
			// one decodes back to null.
			for (S3FileTransfer r : m.records) {
				ControlMessages.UrlRecord.Builder rb = ControlMessages.UrlRecord.newBuilder();
				set(r.url, rb::setUrl);
				set(r.bucket, rb::setBucket);
				set(r.key, rb::setKey);
				b.addRecords(rb);
			}
			p.setUrlBatch(b);
		} else if (msg instanceof AudioStatus) {
			AudioStatus m = (AudioStatus) msg;
			p.setTalk(ControlMessages.TalkStatus.newBuilder().setAlive(m.alive).setRecording(m.recording)
					.setSpeaking(m.speaking).setVolume(m.volume));
		} else {
			throw new CodecException("Cannot encode " + msg);
		}
		return p.build();
	}

	// Chat's plain fields carry the message's public fields of the same name (msg_id: msgId).
	private static Chat.Builder toChat(ControlMessage msg, GlobalizedNumber source, ConnectionOptions session,
			ChatMessage.GeoPoint location) {
		Chat.Builder b = Chat.newBuilder();
		// Each non-message field of Chat is looked up as a public field of msg named by its JSON
		// name. Message-typed fields such as source and options get null here and are filled
		// below, and a name with no matching public field also reads null, so set leaves it unset.
		for (FieldDescriptor f : Chat.getDescriptor().getFields()) {
			set(f.getJavaType() == JavaType.MESSAGE ? null : readField(msg, f.getJsonName()), v -> b.setField(f, v));
		}
		set(toNumber(source), b::setSource);
		set(toOptions(session), b::setOptions);
		if (location != null) {
			// Latitude and longitude are set together only when a location is given, and
			// fromPacket uses the presence of latitude to rebuild it.
			b.setLatitude(location.latitude).setLongitude(location.longitude);
		}
		return b;
	}

	private static ControlMessage fromChat(Chat c, ControlMessage msg) {
		for (FieldDescriptor f : Chat.getDescriptor().getFields()) {
			// Only scalar, non-repeated fields set in the packet are copied, so unset ones keep
			// the fresh message's defaults; a value whose type does not fit makes Field.set throw
			// IllegalArgumentException, which fromPacket reports as a CodecException.
			if (f.getJavaType() != JavaType.MESSAGE && !f.isRepeated() && c.hasField(f)) {
				try {
					msg.getClass().getField(f.getJsonName()).set(msg, c.getField(f));
				} catch (NoSuchFieldException | IllegalAccessException e) {
					// latitude and longitude travel as the location
				}
			}
		}
		return msg;
	}

	private static Object readField(Object msg, String name) {
		try {
			// getField finds public fields, inherited ones included; a missing or inaccessible
			// field gives null.
			return msg.getClass().getField(name).get(msg);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Decodes the first present field in the order below, and a packet with none throws
	 * CodecException. Any IllegalArgumentException raised while building the message is rethrown
	 * as a CodecException.
	 */
	public static ControlMessage fromPacket(Packet packet) throws CodecException {
		try {
			ControlMessage msg;
			if (packet.hasRegistration()) {
				ControlMessages.Registration r = packet.getRegistration();
				DeviceRegistration m = new DeviceRegistration();
				m.address = r.hasAddress() ? toGlobalizedNumber(r.getAddress()) : null;
				m.manufacturer = r.hasManufacturer() ? r.getManufacturer() : null;
				m.model = r.hasModel() ? r.getModel() : null;
				m.osVersion = r.hasOsVersion() ? r.getOsVersion() : null;
				m.appVersion = r.hasAppVersion() ? r.getAppVersion() : null;
				m.locale = r.hasLocale() ? r.getLocale() : null;
				m.timezone = r.hasTimezone() ? r.getTimezone() : null;
				msg = m;
			} else if (packet.hasPing()) {
				msg = new PingMsg(packet.getPing().getMsgId());
			} else if (packet.hasCallRequest()) {
				ControlMessages.CallRequest r = packet.getCallRequest();
				GlobalizedNumber source = r.hasSource() ? toGlobalizedNumber(r.getSource()) : null;
				// A non-empty destination list wins, so with 2 destinations and 1 group the group
				// is dropped; with neither, the groups constructor gets an empty array.
				msg = r.getDestinationsCount() > 0
						? new SessionRequest(source, toGlobalizedNumbers(r.getDestinationsList()))
						: new SessionRequest(source, r.getGroupsList().toArray(new String[0]));
			} else if (packet.hasJoinRequest()) {
				ControlMessages.JoinRequest r = packet.getJoinRequest();
				SessionReqMsg m = new SessionReqMsg(r.hasSource() ? toGlobalizedNumber(r.getSource()) : null,
						r.hasChatroomId() ? r.getChatroomId() : null);
				m.session = fromOptions(r);
				msg = m;
			} else if (packet.hasChat()) {
				Chat c = packet.getChat();
				ChatMessage m = (ChatMessage) fromChat(c, new ChatMessage());
				// recipients is always an array, empty when the chat has none, while the optional
				// fields below become null when absent.
				m.recipients = toGlobalizedNumbers(c.getRecipientsList());
				m.source = c.hasSource() ? toGlobalizedNumber(c.getSource()) : null;
				m.session = c.hasOptions() ? fromOptions(c.getOptions()) : null;
				// A location exists only when latitude is set; longitude is then read even if
				// unset, which gives the getter's default.
				m.location = c.hasLatitude() ? new ChatMessage.GeoPoint(c.getLatitude(), c.getLongitude()) : null;
				msg = m;
			} else if (packet.hasChatroom()) {
				Chat c = packet.getChatroom();
				// Same as the chat branch but without recipients; fromChat returns the object it
				// was given, so the cast matches what was passed in.
				ChatroomMessage m = (ChatroomMessage) fromChat(c, new ChatroomMessage());
				m.source = c.hasSource() ? toGlobalizedNumber(c.getSource()) : null;
				m.session = c.hasOptions() ? fromOptions(c.getOptions()) : null;
				m.location = c.hasLatitude() ? new ChatMessage.GeoPoint(c.getLatitude(), c.getLongitude()) : null;
				msg = m;
			} else if (packet.hasPresence()) {
				ControlMessages.Presence r = packet.getPresence();
				PresenceInfoMsg m = new PresenceInfoMsg();
				m.msgId = r.getMsgId();
				m.source = r.hasSource() ? toGlobalizedNumber(r.getSource()) : null;
				m.destination = r.hasDestination() ? toGlobalizedNumber(r.getDestination()) : null;
				msg = m;
			} else if (packet.hasUrlRequest()) {
				ControlMessages.UrlRequest r = packet.getUrlRequest();
				msg = new EndpointInfo(str(r.hasRequestId(), r.getRequestId()), r.getCount());
			} else if (packet.hasUrlBatch()) {
				List<S3FileTransfer> records = new ArrayList<S3FileTransfer>();
				for (ControlMessages.UrlRecord r : packet.getUrlBatch().getRecordsList()) {
					records.add(new S3FileTransfer(str(r.hasUrl(), r.getUrl()), str(r.hasBucket(), r.getBucket()),
							str(r.hasKey(), r.getKey())));
				}
				// Records keep the packet's order, and an empty batch gives an empty list.
				msg = new RecordBatch(records, packet.getUrlBatch().getComplete());
			} else if (packet.hasTalk()) {
				ControlMessages.TalkStatus t = packet.getTalk();
				AudioStatus m = new AudioStatus();
				m.alive = t.getAlive();
				m.recording = t.getRecording();
				m.speaking = t.getSpeaking();
				m.volume = t.getVolume();
				msg = m;
			} else {
				throw new CodecException("No message to decode in packet");
			}
			return msg;
		} catch (IllegalArgumentException e) {
			throw new CodecException("Bad number in packet: " + e.getMessage());
		}
	}

	/**
	 * Skipping null matters because protobuf builder setters refuse null; the field stays unset
	 * and reads back as null through the has-checks in fromPacket.
	 */
	private static <T> void set(T value, Consumer<T> setter) {
		if (value != null) {
			setter.accept(value);
		}
	}

	/**
	 * Gives null for an unset string field instead of the getter's default.
	 */
	private static String str(boolean has, String value) {
		return has ? value : null;
	}

	private static ControlMessages.Options toOptions(ConnectionOptions o) {
		if (o == null) {
			return null;
		}
		// Both flags are always written; host name and region code only when non-null.
		ControlMessages.Options.Builder b = ControlMessages.Options.newBuilder().setAudioEnabled(o.audioEnabled)
				.setVideoEnabled(o.videoEnabled);
		set(o.hostName, b::setHostName);
		set(o.regionCode, b::setRegionCode);
		return b.build();
	}

	private static ConnectionOptions fromOptions(ControlMessages.JoinRequest r) {
		return r.hasOptions() ? fromOptions(r.getOptions()) : null;
	}

	private static ConnectionOptions fromOptions(ControlMessages.Options o) {
		return new ConnectionOptions(o.getAudioEnabled(), o.getVideoEnabled(), str(o.hasHostName(), o.getHostName()),
				str(o.hasRegionCode(), o.getRegionCode()));
	}

	/**
	 * A null number gives null, which set treats as leave unset; country and number are each set
	 * only when non-null.
	 */
	public static ControlMessages.Number toNumber(GlobalizedNumber gn) {
		if (gn == null) {
			return null;
		}
		ControlMessages.Number.Builder b = ControlMessages.Number.newBuilder();
		set(gn.countryCode, b::setCountry);
		set(gn.number, b::setNumber);
		return b.build();
	}

	public static GlobalizedNumber toGlobalizedNumber(ControlMessages.Number n) {
		// Country is read without a has-check, so an unset country gives the getter's default,
		// while an unset number gives null.
		return new GlobalizedNumber(n.getCountry(), str(n.hasNumber(), n.getNumber()));
	}

	/**
	 * The array must be non-null; a null element becomes a null list entry, which protobuf's
	 * addAll methods reject with NullPointerException.
	 */
	private static List<ControlMessages.Number> toNumbers(GlobalizedNumber[] numbers) {
		List<ControlMessages.Number> out = new ArrayList<ControlMessages.Number>();
		for (GlobalizedNumber gn : numbers) {
			out.add(toNumber(gn));
		}
		return out;
	}

	/**
	 * Keeps list order; an empty list gives a zero-length array.
	 */
	private static GlobalizedNumber[] toGlobalizedNumbers(List<ControlMessages.Number> list) {
		GlobalizedNumber[] out = new GlobalizedNumber[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = toGlobalizedNumber(list.get(i));
		}
		return out;
	}

	/**
	 * phones must be non-null, as toNumbers iterates it directly.
	 */
	public static ControlMessages.PhoneList toPhoneList(GlobalizedNumber[] phones) {
		return ControlMessages.PhoneList.newBuilder().addAllNumbers(toNumbers(phones)).build();
	}

	public static GlobalizedNumber[] fromPhoneList(ControlMessages.PhoneList list) {
		return toGlobalizedNumbers(list.getNumbersList());
	}

	public static ControlMessages.PhoneLookupRecords toMessage(GlobalizedNumber[] records) {
		return ControlMessages.PhoneLookupRecords.newBuilder().addAllRecords(toNumbers(records)).build();
	}

	public static GlobalizedNumber[] fromMessage(ControlMessages.PhoneLookupRecords records) {
		return toGlobalizedNumbers(records.getRecordsList());
	}
}
