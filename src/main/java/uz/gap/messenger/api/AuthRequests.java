/*
 * Builds the request records for phone sign-in: asking the server for a code, verifying a received
 * code, and registering a new account. Each method fills one record from its arguments and returns
 * the Single that SocketRequests.requestOnScheduler gives for that record and the viewModel
 * argument. The verify and register calls share the phone, code and hash fields.
 */
package uz.gap.messenger.api;

import codec.frame.CodeRequestRecord;
import codec.frame.Messages;
import codec.frame.RegisterRecord;
import codec.frame.VerifyCodeRecord;

import io.reactivex.Single;

import java.util.Locale;

import uz.gap.messenger.connection.SocketRequests;
import uz.gap.messenger.ui.controllers.AuthorizationViewModel;

public final class AuthRequests {
    public static final Single<Messages.SentCode> sendCodeRequest(AuthorizationViewModel authorizationViewModel, String phone, AuthorizationViewModel viewModel) {
        CodeRequestRecord codeRequestRecord = new CodeRequestRecord();
        codeRequestRecord.setType(1);
        // The language is read from the JVM default locale on every call, so a default of en_US
        // sends "en", and changing the default affects only later requests.
        Locale locale = Locale.getDefault();
        codeRequestRecord.setLanguage(locale.getLanguage());
        codeRequestRecord.setPhone(phone);
        return SocketRequests.requestOnScheduler(viewModel, codeRequestRecord);
    }

    public static final Single<Messages.AuthFrame> registerVerifyCodeRequest(AuthorizationViewModel authorizationViewModel, String phone, String code, String hash, AuthorizationViewModel viewModel) {
        VerifyCodeRecord verifyCodeRecord = new VerifyCodeRecord();
        verifyCodeRecord.setHash(hash);
        verifyCodeRecord.setPhone(phone);
        verifyCodeRecord.setCode(code);
        return SocketRequests.requestOnScheduler(viewModel, verifyCodeRecord);
    }

    /**
     * Sends the same phone, code and hash as the verify request plus the two name fields, all as
     * given, with no checks for null or empty values.
     */
    public static final Single<Messages.AuthFrame> registerRequest(AuthorizationViewModel authorizationViewModel, String phone, String code, String hash, String firstName, String lastName, AuthorizationViewModel viewModel) {
        RegisterRecord registerRecord = new RegisterRecord();
        registerRecord.setPhone(phone);
        registerRecord.setCode(code);
        registerRecord.setHash(hash);
        registerRecord.setFirstName(firstName);
        registerRecord.setLastName(lastName);
        return SocketRequests.requestOnScheduler(viewModel, registerRecord);
    }
}
