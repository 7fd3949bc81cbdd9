package com.garlevel.omni.jts.excp;

import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Maps numeric return codes from the server, its stored procedures and the volume server to
 * message text. getMessage(int) gives fixed English text, getKey gives the lookup key for the
 * JTSMessages resource bundle, and the other overloads resolve a locale first. When a code is
 * added, the two switches and the bundle entries must be kept in step, or the lookup falls back to
 * "Unknown error." or "ErrUnknownError".
 */
public class JTSDBError {

    /**
     * Holds the code passed to the constructor. 0 is the success code in both switches.
     */
    private int errCode = 0;

    public JTSDBError(){}

    public JTSDBError(int errCode)
    {
        this.errCode = errCode;
    }

    /**
     * Returns hard-coded English text and never reads a resource bundle or the database. Any code
     * without a case, 17002 among them, gives "Unknown error." here, although getKey maps 17002 to
     * its own key.
     */
    public static String getMessage(final int errCode)
    {
        // Every path through the switch assigns message, so this initial value is never returned.
        String	        message = new String();

        switch(errCode)
        {
            // 0 means success and yields an empty string rather than an error text.
            case 0:            //	TM Return Values
                message = "";
                break;

            case -1:           //	SMS Down
                message = "SMS Server down.";
                break;

            case -50000:       //	Unknown error.
                message = "Unknown error.";
                break;

            case -50001:       //	Cabinet not found.
                message = "Cabinet not found.";
                break;
     
            case -50002:       //	Insufficient rights for the current operation.
                message = "Insufficient rights for the current operation.";
                break;

            case -50003:       //	User does not exist.
                message = "User does not exist.";
                break;

            case -50004:       //	User not logged in.
                message = "User not logged in.";
                break;

            case -50005:       //	User with the specified name has already logged in.
                message = "User with the specified name has already logged in.";
                break;

            case -50006:       //	User account has expired.
                message = "User account has expired.";
                break;

            case -50007:       //	Invalid user name
                message = "Invalid user name.";
                break;

            // Several codes share one text, such as -50002, -50008 and -50018, so the text alone
            // cannot tell callers which check failed.
            case -50008:       //	Insufficient rights for the current operation.
                message = "Insufficient rights for the current operation.";
                break;

            case -50009:       //	User with the same name already exists
                message = "User with the same name already exists.";
                break;

            case -50010:       //	User account has been disabled.
                message = "User account has been disabled.";
                break;

            case -50011:       //	Insufficient privileges for the current operation.
                message = "Insufficient privileges for the current operation.";
                break;

            case -50012:   //	Target user does not have sufficient privileges.
                message = "Target user does not have sufficient privileges.";
                break;

            case -50013:       //	Group not found.
                message = "Group not found.";
                break;

            case -50014:       //	Group name already exist.
                message = "Group name already exist.";
                break;

            case -50015:       //	Insufficient privileges for the current operation.
                message = "Insufficient privileges for the current operation.";
                break;

            case -50016:       //	Group not found.
                message = "Group not found.";
                break;

            case -50017:       //	Folder not found.
                message = "Folder not found.";
                break;

            case -50018:       //	Insufficient rights for the current operation.
                message = "Insufficient rights for the current operation.";
                break;

            case -50019:       //	Properties of the Folder has been finalised.
                message = "Properties of the Folder has been finalised.";
                break;

            case -50020:       //	Reference to the Folder already exist.
                message = "Reference to the Folder already exist.";
                break;

            case -50021:       //	Folder is in use.
                message = "Folder is in use.";
                break;

            case -50022:       //	Insufficient rights for the current operation.
                message = "Insufficient rights for the current operation.";
                break;

            case -50023:       //	Document not found.
                message = "Document not found.";
                break;

            case -50024:       //	Document order not specified.
                message = "Document order not specified.";
                break;

            case -50025:       //	Document not found.
                message = "Document not found.";
                break;

            case -50026:       //	Document is in use.
                message = "Document is in use.";
                break;

            case -50027:       //	Properties of the Document has been finalised.
                message = "Properties of the Document has been finalised.";
                break;

            case -50028:       //	Data Class not found.
                message = "Data Class not found.";
                break;

            case -50029:       //	Data Class associated with the folder.
                message = "Data Class associated with the folder.";
                break;

            case -50030:       //	Data Class associated with the document.
                message = "Data Class associated with the document.";
                break;

            case -50031:       //	Data Class with the same name already exist.
                message = "Data Class with the same name already exist.";
                break;

            case -50032:       //	Insufficient rights for the current operation.
                message = "Insufficient rights for the current operation.";
                break;

            case -50033:       //	Data Class contains data.
                message = "Data Class contains data.";
                break;

            case -50034:       //	Annotation not found.
                message = "Annotation not found.";
                break;

            case -50035:       //	Annotation not found.
                message = "Annotation not found.";
                break;

            case -50036:       //	Some keywords not found.
                message = "Some keywords not found.";
                break;

            case -50037:       //	Some keywords already exist. Duplicate / Already existing keyword
                message = "Some keywords already exist.";
                break;

            case -50038:       //	Keyword(s) not found.
                message = "Keyword(s) not found.";
                break;

            case -50039:       //	All keyword index does not exist.
                message = "All keyword index does not exist.";
                break;

            case -50040:       //	All keyword index already exist.
                message = "All keyword index already exist.";
                break;

            case -50041:       //	Keyword(s) with the same name already exist.
                message = "Keyword(s) with the same name already exist.";
                break;

            case -50042:       //	Cannot generate audit trial.
                message = "Cannot generate audit trial.";
                break;

            case -50043:       //	Index not found.
                message = "GlobalIndex not found. ";
                break;

            case -50044:       //	Index already exist.
                message = "GlobalIndex already exist.";
                break;

            case -50045:       //	Index not found.
                message = "GlobalIndex not found.";
                break;

            case -50046:       //	Invalid Field type.
                message = "Invalid Field type.";
                break;

            case -50047:       //	Invalid Field length.
                message = "Invalid Field length.";
                break;

            case -50048:       //	Field is not associated with Data Class.
                message = "Field is not associated with Data Class.";
                break;

            case -50049:       //	Keyword is not alias.
                message = "Some keywords not exist as alias.";
                break;

            case -50050:       //	Alias not found.
                message = "Alias not found.";
                break;

            case -50051:       //	Invalid action performed.
                message = "Invalid action performed.";
                break;

            case -50052:       //	Primary key attribute is not allowed.
                message = "Primary key attribute is not allowed.";
                break;

            case -50053:       //	Fail in check rights procedure.
                message = "Check rights failed.";
                break;

            case -50054:       //	Invalid object type.
                message = "Invalid object type.";
                break;

            case -50055:       //	Fail in create temptable procedure.
                message = "Create temptable failed.";
                break;

            case -50056:       //	Page not found.
                message = "Page not found.";
                break;

            case -50057:       //	Invalid privileges for the current operation.
                message = "Invalid privileges for the current operation.";
                break;

            case -50058:       //	Specified user does not exist.
                message = "Specified user does not exist.";
                break;

            case -50059:       //	Insufficient privileges for current operation.
                message = "Insufficient privileges for current operation.";
                break;

            case -50060:       //	Annotation not found.
                message = "Annotation not found.";
                break;

            case -50061:       //	Insufficient rights for current operation.
                message = "Insufficient rights for current operation.";
                break;

            case -50062:       //	Logged in user cannot perform operation on self.
                message = "Logged in user cannot perform operation on self.";
                break;

            case -50063:       //	Specified user has expired.
                message = "Specified user has expired.";
                break;

            case -50064:       //	Specified user is not alive.
                message = "Specified user is not alive.";
                break;

            case -50065:       //	Attachment does not exist.
                message = "Attachment does not exist.";
                break;

            case -50066:       //	Group has expired.
                message = "Group has expired.";
                break;

            case -50067:       //	Cannot move folder.
                message = "Cannot move folder.";
                break;

            case -50068:       //	Cannot move document.
                message = "Cannot move document.";
                break;

            case -50069:       //	Cannot copy Folder.
                message = "Cannot copy Folder.";
                break;

            case -50070:       //	Can not copy document.
                message = "Can not copy document.";
                break;

            case -50071:       //	Document has been checked out.
                message = "Document has been checked out.";
                break;

            case -50072:       //	Document already exist(Duplicate Documents is not allowed.)
                message = "Document already exist.";
                break;

            case -50073:       //	Cannot assign rights to Admin.
                message = "Cannot assign rights to Admin.";
                break;

            case -50074:       //	Invalid parameters.
                message = "Invalid parameters.";
                break;

            case -50075:       //	Failed to create version of the document.
                message = "Failed to create version of the document.";
                break;

            case -50076:       //	Invalid object access type.
                message = "Invalid object access type.";
                break;

            case -50077:     //	Field already associated with Data Class.
                message = "Specified Field already associated with Data Class.";
                break;

            case -50078:       //	User is not Administrator.
                message = "User is not Administrator.";
                break;

            case -50079:       //	Specified User not logged in.
                message = "Specified User not logged in.";
                break;

            case -50080:       //	Administrator not logged in.
                message = "Administrator not logged in.";
                break;

            case -50081:       //	Data not available.
                message = "Data not available.";
                break;

            case -50082:       //	Data Class associated with Global Index.
                message = "GlobalIndex associated with Data Class.";
                break;

            case -50083:       //	Field with the same name already exist.
                message = "Field with the same name already exist.";
                break;

            case -50084:       //	Supervisor cannot be deleted.
                message = "Supervisor cannot be deleted.";
                break;

            case -50085:       //	System groups cannot be deleted.
                message = "System groups cannot be deleted.";
                break;

            case -50086:       //	Document has expired.
                message = "Document has expired.";
                break;

            case -50087:       //	Owner specified does not exist.
                message = "Owner specified does not exist.";
                break;

            case -50088:       //	Invalid Flag.
                message = "Invalid Flag.";
                break;

            case -50089:       //	Annotation name not exist.
                message = "Annotation name not exist.";
                break;

            case -50090:       //	Annotation with the same name already exist.
                message = "Annotation with the same name already exist.";
                break;

            case -50091:       //	Versioning is not allowed for the Document.
                message = "Versioning is not allowed for the Document.";
                break;

            case -50092:       //	Invalid application.
                message = "Invalid application.";
                break;
            case -50093:       //	Only Administrator or owner can change the ownership.
                message = "Only Administrator or owner can change the ownership.";
                break;

            case -50094:       //	No GlobalIndex associated
                message = "No GlobalIndex associated.";
                break;

            case -50095:       //	Service already registered on the specified host
                message = "Service already registered on the specified host";
                break;

            case -50096:       //	Insufficient rights for the current operation.
                message = "Insufficient rights for the current operation.";
                break;

            case -50097:       //	Folder dynamic table already exist.
                message = "Folder dynamic table already exist.";
                break;

            case -50098:       //	Document dynamic table already exist.
                message = "Document dynamic table already exist.";
                break;

            case -50099:       //	Service not registered on the host.
                message = "Service not registered on the host.";
                break;

            case -50100:       //	Index associated with document.
                message = "Global Index is associated with document(s).";
                break;

            case -50101:       //	Application already registered.
                message = "Application already registered.";
                break;

            case -50102:       //	Application not registered.
                message = "Application not registered.";
                break;

            case -50103:       //	Invalid GD Flag.
                message = "Invalid Global or Data flag.";
                break;

            case -50104:       //	Invalid Folder Type.
                message = "Invalid Folder type.";
                break;

            case -50105:       //	Only One Primary Key is allowed for DataClass.
                message = "Only one primary key is allowed with the Data Class.";
                break;

            case -50106:       //	Invalid Field attribute.
                message = "Invalid Field attribute.";
                break;

            case -50107:       //	Insufficient privileges for the current operation.
                message = "Insufficient privileges for the current operation.";
                break;

            case -50108:     //	Data Class does not exist.
                message = "Data Class not found.";
                break;

            case -50109:       //	Field with Data Class.
                message = "One or more field already associated with the Data Class.";
                break;

            case -50110:       //	Insufficient rights to connect to cabinet.
                message = "Insufficient rights to connect to the Cabinet.";
                break;

            case -50111:       //	The specified version of the Document does not exist.
                message = "The specified version of the Document does not exist.";
                break;

            case -50112:       //	No Data found records not available.
                message = "No data found.";
                break;

            case -50113:       //	Document versioning already exist.
                message = "Document version already exist.";
                break;

            case -50114:       //	User is member of the group.
                message = "User is already a member of the Group.";
                break;

            case -50115:       //	No Field associated with the Data Class.
                message = "No field associated with the Data Class.";
                break;

            case -50116:       //	Insufficient Privilege.
                message = "Insufficient privileges for the current operation.";
                break;

            case -50117:       //	Properties of System Group cannot be modified.
                message = "Properties of System Groups cannot be modified.";
                break;

            case -50118:   // Cannot add Folder to the specified location.
                message = "Cannot add Folder to the specified location.";
                break;

            case -50119:       //	Properties of System Defined cannot be modified.
                message = "System defined properties cannot be changed.";
                break;

            case -50120:       //	Folder name already exist.
                message = "Folder with the same name already exists.";
                break;

            case -50121:       //	No Document Reference exists.
                message = "No references exist for the Document.";
                break;

            case -50122:       //	Document reference already exist.
                message = "Reference to the Document already exist.";
                break;

            case -50123:       //	No Folder Reference exists.
                message = "No references exist for the Folder.";
                break;

            case -50124://  Specified object name already exists.
                message = "Object with this name already exists.";
                break;

            case -50125://  Cabinet is locked.
                message = "Cabinet has been locked for Administrative purposes.";
                break;

            case -50126://  Only Administrator or the owner can unlock the cabinet,folder and document.
                message = "Only Administrator or the owner can unlock.";
                break;

            case -50127://  Invalid Password.
                message = "Invalid Password.";
                break;

            case -50128:       //	Member of the Group cannot modify privileges of its own Group.
                message = "Member of the Group cannot modify privileges of its own Group.";
                break;

            case -50129:       //	Member of the Group cannot modify rights of its own Group.
                message = "Member of the Group cannot modify rights of its own Group.";
                break;

            case -50130:       //	User cannot assign rights to himself.
                message = "User cannot assign rights to himself.";
                break;

            case -50131:       //	Form name already exist.
                message = "Form name already exist.";
                break;

            case -50132:       //	Document has been deleted.
                message = "Document has been deleted.";
                break;

            case -50133:       //	Folder has been deleted.
                message = "Folder has been deleted.";
                break;

            case -50134:       //	Folder has expired.
                message = "Folder has expired.";
                break;

            case -50135:       //	Member cannot delete group.
                message = "Member cannot delete group.";
                break;

            case -50136:       //	Document reference already exist.
                message = "Document reference already exist.";
                break;

            case -50137:       //	Value already exist.
                message = "Value already exist.";
                break;

            case -50138:       //	User not owner or supervisor.
                message = "User not owner or supervisor.";
                break;


            case -50139:       //	Expiry date cannot be less than current date.
                message = "Expiry date cannot be less than current date.";
                break;

            case -50140:       //	Member cannot change Group's expiry date.
                message = "Member cannot change Group's expiry date.";
                break;

            case -50141:       //	User not allowed to connect.
                message = "User not allowed to connect.";
                break;

            case -50142:       //	Invalid Alarm type.
                message = "Invalid Alarm type.";
                break;

            case -50143:       //	Invalid Alarm object.
                message = "Invalid Alarm object.";
                break;

            case -50144:       //	Invalid Alarm action.
                message = "Invalid Alarm action.";
                break;

            case -50145:       // Alarm already set.
                message = "Alarm already set.";
                break;

            case -50146:       // Invalid session.
                message = "Invalid session.";
                break;

            case -50147:       // Version is in use.
                message = "Version is in use.";
                break;

            case -50148:       // Form not exist.
                message = "Form not exist.";
                break;

            case -50149:       // Reminder is already set.
                message = "Reminder is already set.";
                break;

            case -50150:       // Invalid date for Reminder.
                message = "Invalid date for Reminder.";
                break;

            case -50151:       // Reminder date is already past.
                message = "Reminder date is already past.";
                break;

            case -50152:       // Index already exist.
                message = "Index already exist.";
                break;

            case -50153:       // Rights already exist.
                message = "Rights already exist.";
                break;

            case -50154:       // Data class not associated with document.
                message = "Data class not associated with document.";
                break;

            case -50155:       // Object not locked.
                message = "Object not locked.";
                break;

            case -50156:       // Invalid process on Rights.
                message = "Invalid process on Rights.";
                break;

            case -50157:       // Pick list is not available for text type.
                message = "Pick list is not available for text type.";
                break;

            case -50158:       // Document is already checked out.
                message = "Document is already checked out.";
                break;

            case -50159:       // Document is not checked out.
                message = "Document is not checked out.";
                break;

            case -50160:       // Full-index population is in progress.
                message = "Full-index population is in progress.";
                break;

            case -50161:       // Lack of Resources.
                message = "Lack of Resources.";
                break;

            case -50162:       // Full-text index population has been paused.
                message = "Full-text index population has been paused.";
                break;

            case -50163:       // Full-text index population has been resumed.
                message = "Full-text index population has been resumed.";
                break;

            case -50164:       // Full-text catalog is being deleted or not accessible.
                message = "Full-text catalog is being deleted or not accessible.";
                break;

            case -50165:       // Incremental population is in progress.
                message = "Incremental population is in progress.";
                break;

            case -50166:       // Full-text catalog is being assembled.
                message = "Full-text catalog is being assembled.";
                break;

            case -50167:       // User already logged in.
                message = "User already logged in.";
                break;

            case -50168:       // User can not assign rights.
                message = "User can not assign rights.";
                break;

            case -50169:       // Specified Alarm not found.
                message = "Specified Alarm not found.";
                break;

            case -50170:    // Document is deleted or moved.
                message = "Document is deleted or moved.";
                break;

            case -50171:    // Folder is deleted or moved.
                message = "Folder is deleted or moved.";
                break;

            case -50172:    // Alias can not have same name as keyword.
                message = "Alias can not have same name as keyword.";
                break;

            case -50173:    // Limit on number of Folders exceeded.
                message = "Limit on number of Folders exceeded.";
                break;

            case -50174:    // Limit on number of Versions exceeded.
                message = "Limit on number of Versions exceeded.";
                break;

            case -50175:    // Limit on number of DataClass exceeded.
                message = "Limit on number of DataClass exceeded.";
                break;

            case -50176:    //Limit on number of Fields exceeded.
                message = "Limit on number of Fields exceeded.";
                break;

            case -50177:       // Limit on number of Users exceeded.
                message = "Limit on number of Users exceeded.";
                break;

            case -50178:       // Limit on number of Groups exceeded.
                message = "Limit on number of Groups exceeded.";
                break;

            case -50179:       // Address List already exists.
                message = "Address List already exists.";
                break;

            case -50180:       // Address List not exists.
                message = "Address List not exists.";
                break;

            case -50181:       // Table already exists.
                message = "Table already exists.";
                break;

            case -50182:       // Table does not exist.
                message = "Table does not exist.";
                break;

            case -50183:       // Object has been Finalized.
                message = "Object has been Finalized.";
                break;

            case -50184:       // Object does not exist.
                message = "Object does not exist.";
                break;

            case -50185:       // Can not delete DataClass.
                message = "Can not delete DataClass.";
                break;

            case -50186:       // Route already exists.
                message = "Route already exists.";
                break;

            case -50187:       // Route not found.
                message = "Route not found.";
                break;

            case -50188:       // No routes defined for user.
                message = "No routes defined for user.";
                break;

            case -50189:       // Maximum level count reached.
                message = "Maximum level count reached.";
                break;

            case -50190:       // Form is in use.
                message = "Form is in use.";
                break;

            case -50191:       // Reminder not set.
                message = "Reminder not set.";
                break;

            case -50192:       // Object already locked by same user.
                message = "Object already locked by same user.";
                break;

            case -50193:    // Object already linked.
                message = "Object already linked.";
                break;

            case -50194:    // The given note is not the latest note attached to the document.
                message = "The given note is not the latest note attached to the document.";
                break;

            case -50195:    // The given volume is associated with to one or more documents.
                message = "The given volume is associated with to one or more documents.";
                break;


            case -50196:    // Cannot copy folder. The destination folder is a subfolder of the source folder
                message = "Cannot copy folder. The destination folder is a subfolder of the source folder";
                break;


        case -50197:    // Cannot move folder. The destination folder is a subfolder of the source folder
            message = "Cannot move folder. The destination folder is a subfolder of the source folder";
            break;

        case -50198:    //Cannot Login. Max Login User Count Reached
            message = "Cannot Login. Max Login User Count Reached";
            break;

        case -50199:    // Encoding differs at Application Server and Database. Please check the Encoding
            message = "Encoding differs at Application Server and Database. Please check the Encoding.";
            break;

        case -50200:    // Error in Initailizing FTS. Please check if FTS is properly configured
            message = "Error in Initailizing FTS. Please check if FTS is properly configured.";
            break;
            
        case -50201:    // The Role Already Exists.
            message = "The Role Already Exists.";
            break;
            
        case -50202:    // The Role does not Exist.
            message = "The Role does not Exist.";
            break;
            
        case -50203:    // The User is Associated with the Role.
            message = "The User is Associated with the Role.";
            break;
            
        case -50204:    // Multiple Users are Associated with the Role.
            message = "Multiple Users are Associated with the Role.";
            break;
            
        case -50205:    // There is no User Associated with the Role.
            message = "There is no User Associated with the Role.";
            break;
            
        case -50206:    // The User is not Associated with the Role.
            message = "The User is not Associated with the Role.";
            break;
            
        case -50207:    // Cannot add Multiple Users to the specified Role.
            message = "Cannot add Multiple Users to the specified Role.";
            break;
            
       case -50208:    //This account has been locked. Please contact your Administrator.
            message = "This account has been locked. Please contact your Administrator.";
            break;
            
       case -50209:    //Your password must be alphanumeric, equal to or greater than minimum specified length. Your new password cannot be the same as any of your previous number of passwords specified in Password History Count.
            message = "Your password must be alphanumeric, equal to or greater than minimum specified length. Your new password cannot be the same as any of your previous number of passwords specified in Password History Count.";
            break;
             
       case -50210:    //Your password cannot be blank
            message = "Your password cannot be blank";
            break;
       
       case -50211:    //As per password policy your password must be equal to or greater than minimum {0} characters.
            message = "As per password policy your password must be equal to or greater than minimum {0} characters.";
            break;
       
       case -50212:    //Your password must include atleast one letter as per password policy.
            message = "Your password must include atleast one letter as per password policy.";
            break;
             
       case -50213:    //Repetition of character/digit in consecutive places is not allowed.
            message = "Repetition of character/digit in consecutive places is not allowed.";
            break;
      
       case -50214:    //Your password can not include your User Name, Personal Name or Family Name.
            message = "Your password can not include your User Name, Personal Name or Family Name.";
            break;
  
       case -50215:    //Invalid Transaction
            message = "Invalid Transaction";
            break;
       
       case -50216:    //Document not Signed
            message = "Document not Signed";
            break;
       
       case -50217:    //Invalid Image Server parameters specified for Document.
             message = "Invalid Image Server parameters specified for Document.";
            break;
       
       case -50218:    //Invalid Image Document Size.
            message = "Invalid Image Document Size.";
            break;
             
       case -50219:    //The Specified Document Image does not exist.
            message = "The Specified Document Image does not exist.";
            break;
       
       case -50220:    //The Supervisor user cannot be deleted.
            message = "The Supervisor user cannot be deleted.";
            break;
       
       case -50221:    //Maximum Number of user reached.
            message = "Maximum Number of user reached.";
            break;
       
       case -50222:    //User is loggin in for the First Time Login hence must change his password
            message = "User is loggin in for the First Time Login hence must change his password";
            break;
             
       case -50223:    //Password of user has been expired, Please change password.
            message = "Password of user has been expired, Please change password.";
            break;
            
        case -50224:    //As per password policy your password must contain minimum {0} special characters.
            message = "As per password policy your password must contain minimum {0} special characters.";
            break; 
            
        case -50225:    //Special characters not allowed in password.
            message = "Special characters not allowed in password.";
            break;
            
        case -50226:    //Maker and Checker can not be same for a request.
            message = "Maker and Checker can not be same for a request.";
            break;

        case -50227:     //Reason for rejection is mandatory
            message = "Reason for rejection is mandatory";
            break;

        case -50228:     //Specified Request was not found.
            message = "Specified Request was not found.";
            break;

        case -50229:    //Specified Request was not found for current logged in user.
            message = "Specified Request was not found for current logged in user.";
            break;

        case -50230:     //Checker cant approve his own request.
            message = "Checker cant approve his own request.";
            break;
            
        case -50231:     //Users login period has expired.Please contact your Administrator 
            message = "Users login period has expired.Please contact your Administrator ";
            break;
            
        case -50232:     //User with this name already deleted
            message = "User with this name already deleted";
            break;
            
        case -50233:    //Specified Job was not found.
            message = "Specified Job was not found.";
            break;
            
        case -50234:     //User has been deleted.
            message = "User has been deleted.";
            break;
            
        case -50235:    //Specified user has been marked for delete.
            message = "Specified user has been marked for delete.";
            break;
            
        case -50236:    //Field Value Not valid.
            message = "Field Value Not valid.";
            break;
            
        case -50237:    //Group Already Associated With the Role.
            message = "Group Already Associated With the Role.";
            break;
            
        case -50238:    //Group Not Associated With the Role.
            message = "Group Not Associated With the Role.";
            break;
            
        case -50239:    //Cannot assign Role to Admin Group.
            message = "Cannot assign Role to Admin Group.";
            break;
            
        // -50240 has no case here or in getKey, so it falls to the default.
        case -50241:    //First time login into OmniDocs, change the password.
             message = "First time login into OmniDocs, change the password.";
            break;

        case -50242:    //Your Password has expired. Change your password to login into OmniDocs.
             message = "Your Password has expired. Change your password to login into OmniDocs.";
            break;   

        case -50243:    //Specified Service Type name already exists.
             message = "Specified Service Type name already exists.";
            break;
            
        case -50244:    //Specified Service Type does not exist.
             message = "Specified Service Type does not exist.";
            break;
            
        case -50245:    //Specified Service name already exists.
             message = "Specified Service name already exists.";
            break;
            
        case -50246:    //Specified Service does not exist.
             message = "Specified Service does not exist.";
            break;
            
        case -50247:   //Service exists for specified Service Type.
             message = "Service exists for specified Service Type.";
            break;
        
        // Positive 300 to 310 are directory login results. 306, 307 and 310 repeat the texts of
        // 300 and 302.
        case 300:   //Communication failed with active directory.
             message = "Communication failed with active directory.";
            break;

        case 301:   //User account disabled.
             message = "User account disabled.";
            break;
        
        case 302:   //Invalid login information.
             message = "Invalid login information.";
            break;
            
        case 303:   //User login not permitted.
             message = "User login not permitted.";
            break;
        
        case 304:   //User is not permitted to log on from this computer.
             message = "User is not permitted to log on from this computer.";
            break;
      
        case 305:   //User's account has expired.
             message = "User's account has expired.";
            break;

        case 306:   //Communication failed with active directory.
             message = "Communication failed with active directory.";
            break;
        
        case 307:   //Invalid login information.
             message = "Invalid login information.";
            break;
        
        case 308:    //"Reset user password first"
            message = "Reset user password first";
            break;
    
        case 310:   
             message = "Invalid login information.";
            break;    
            
        case -50250:    //Evaluation Version Expired.
             message = "Evaluation Version Expired.";
            break;    
            
        case -50251:    //GlobalIndex is associated with Folder(s).
             message = "Global Index is associated with Folder(s).";
            break;    
        
        case -50252:    //Insufficient rights for the current operation.
             message = "Insufficient rights for the current operation.";
            break;    
            
        case -50253:    //PickList does not exist.
             message = "PickList does not exist.";
            break; 
        
        case -50254:    //Field is not pickable.
             message = "Field is not pickable.";
            break; 
        
        case -50255:    //As per password policy your password must contain minimum {0} numeric characters.
             message = "As per password policy your password must contain minimum {0} numeric characters.";
            break; 
        
        case -50256:    //Numeric characters not allowed in password.
             message = "Numeric characters not allowed in password.";
            break; 
        
        case -50257:    //As per password policy your password must contain minimum {0} lower case characters.
             message = "As per password policy your password must contain minimum {0} lower case characters.";
            break; 
         
        case -50258:    //Lower case characters not allowed in password.
             message = "Lower case characters not allowed in password.";
            break; 
            
        case -50259:    //As per password policy your password must contain minimum {0} upper case characters.
             message = "As per password policy your password must contain minimum {0} upper case characters.";
            break; 
        
        case -50260:    //Upper case characters not allowed in password.
             message = "Upper case characters not allowed in password.";
            break; 
  
        case -50261:    //Group cannot be deleted as it is owner.
             message = "Group cannot be deleted as it is owner.";
            break; 
        
        case -50262:    //Role cannot be deleted as it is owner.
             message = "Role cannot be deleted as it is owner.";
            break; 
  
        case -50263:    //Volblock is locked for current document.
             message = "Volblock is locked for current document.";
            break;
        
        case -50264:    //No Secured Data View Rights
             message = "No Secured Data View Rights";
            break;
  
        case -50265:    //Kindly configure Omnidocs Authentication Manager
             message = "Kindly configure Omnidocs Authentication Manager";
            break;
          
        case -50266:    // DataType conversion not allowed
             message = "DataType conversion not allowed";
            break;
            
        case -50267:    // Data exists with null field values
             message = "Data exists with null field values";
            break;
            
        case -50268:    // Data is not unique
             message = "Data is not unique";
            break;
            
        case -50269:    // Blank search restricted
             message = "Blank search restricted";
            break;
            
        case -50270:   //  As per password policy your password must be equal to or less than maximum {0} characters.
             message = "As per password policy your password must be equal to or less than maximum {0} characters.";
            break;
            
        case -50271:   //  User is already associated with application
             message = "User is already associated with application";
            break;
    
        case -50272:    //Application License Limit is exceeded for Normal users
             message = "Application License Limit is exceeded for Normal users";
            break;
        
        case -50273:    //Application License Limit is exceeded for Fixed users
             message = "Application License Limit is exceeded for Fixed users";
            break;
  
        case -50274:    //Application License Limit is exceeded for S Type users
             message = "Application License Limit is exceeded for S Type users";
            break;
        
        case -50275:    //Application License Limit is exceeded for Internal Portal users
             message = "Application License Limit is exceeded for Internal Portal users";
            break;
  
        case -50276:    //Application License Limit is exceeded for External Portal users
             message = "Application License Limit is exceeded for External Portal users";
            break;
        
        case -50277:    //Application is not registered with cabinet
             message = "Application is not registered with cabinet";
            break;
        
        case -50278:   //User is not associated with this application
             message = "User is not associated with this application";
            break;
         
        case -50279:   //Default application is not set for this cabinet
             message = "Default application is not set for this cabinet";
            break;
            
        case -50280:   //User is not associated with any application
             message = "User is not associated with any application";
            break;
        
        
        case -50281:    //Application License Limit is exceeding for Group members
             message = "Application License Limit is exceeding for Group members";
            break;
        
        case -50282:    //No users got associated
             message = "No users got associated";
            break;
        
       case -50283:    //Module is not mapped with any Product
             message = "Module is not mapped with any Product";
            break;

        case -50284:    //Data Class associated with the User.
             message = "Data Class associated with the User.";
            break;
            
       // Codes -320 to -329 cover domain user restrictions and sit in descending order here. Order
       // inside a switch has no effect on the result.
       case -321:
                 message = "Domain is not registered.";
       break;
       
       case -320:
                 message = "Domain User can only be added through Directory Service Synchronization if more than one domain is registered";
       break;
       
       case -329:
                 message = "User can only be deleted from Directory Service Domain";
       break;
       
       case -328:
                 message = "Member to a group can only be deleted from Directory Service Domain.";
       break;
       
       case -327:
                 message = "Membership to a Everyone group can only be removed from Directory Service Domain.";
       break;
       
       case -326:
                 message = "Specified user index does not exist in the cabinet.";
       break;
       
       case -325:
                 message = "User Index not passed.";
       break;
       
       case -324:
                message = "Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain";
       break;
       
       case -323:
                message = "Changes to a domain user password can only be done in Directory Service Domain";
       break;
       case -322:
                 message = "Domain User can only be added through Directory Service Synchronization";
       break;
            //----------------------------------
            //	VOLSRV Return Values
            //----------------------------------

        case 60001:      //	Volume server already registered.
             message = "Site already registered.";
            break;

        case 60002:      //	Volume server not found.
             message = "Site not found.";
            break;

        case 60003:      //	Duplicate volume name.
             message = "Duplicate volume name.";
            break;

        case 60004:      //	Volume not found.
             message = "Volume not found.";
            break;

        case 60005:      //	Volume data found on VolumeBlock.
             message = "Volume data found on VolumeBlock. ";
            break;

        case 60006:      //	Same Volume name specified.
             message = "Same Volume name specified.";
            break;

        case 60007:      //	Same replica type specified.
             message = "Same replica type specified.";
            break;

        case 60008:      //	Replicate property could be changed only after volume has been replicated fully on all sites in replica list.
             message = "Replicate property could be changed only after volume has been replicated fully on all sites in replica list.";
            break;

        case 60009:      //	New Volume block size should be greater than old Volume block size.
             message = "New Volume block size should be greater than old Volume block size.";
            break;

        case 60010:      //	Volume Block not found.
             message = "Volume Block not found.";
            break;

        case 60011:      //	Volume deletion can be performed only after replicas are deleted.
             message = "Volume deletion can be performed only after replicas are deleted.";
            break;

        case 60012:      //	Volume block is already compacted.
             message = "Volume block is already compacted.";
            break;

        case 60013:      //	Volume name not found.
             message = "Volume name not found.";
            break;

        case 60014:      //	Invalid replica site.
             message = "Invalid replica site.";
            break;

        case 60015:      //	Document not found.
             message = "Document not found.";
            break;

        case 60016:      //	Document already deleted.
             message = "Document already deleted.";
            break;

        case 60017:      //	Document salvaged.
             message = "Document already Salvaged.";
            break;

        case 60018:      //	Volume block recovered.
             message = "Volume Block already recovered.";
            break;

        case 60019:      //	Document Deleted.
             message = "Document deleted.";
            break;

        case 60020:      //	Site recovered.
             message = "Site already recovered.";
            break;

        case 60021:      //	Invalid document size.
             message = "Document size exceeds Volume block size.";
            break;

        case 60022:      //	System properties modified.
             message = "System properties has been modified. Contact Administrator.";
            break;

        case 60023:      //	Volume name is not transient.
             message = "Volume is not transient.";
            break;

        case 60024:      //	Volume already finalized.
             message = "Volume is already finalized.";
            break;

        case 60025:      //	Invalid Remote site in replica list.
             message = "Remote site not in replica list.";
            break;

        case 60026:      //	Volume block found on home site.
             message = "Volume block found on home site.";
            break;

        case 60027:      //	Volume not replicated.
             message = "Volume has not been replicated on specified site.";
            break;

        case 60028:      //	Current block cannot be moved.
             message = "Current block cannot be moved.";
            break;

        case 60029:      //	Invalid date format.
             message = "Invalid date format.";
            break;

        case 60030:      //	All documents not recovered.
             message = "All Documents not recovered.";
            break;

        case 60031:      //	Data found on site.
             message = "Data found on site.";
            break;

        case 60032:      //	Document already finalised.
             message = "Document already finalised.";
            break;

        case 60033:      //	Remote site already present in replica list.
             message = "Remote site already present in replica list.";
            break;

        case 60034:      //	Document already replicated.
             message = "Document already replicated.";
            break;

        case 60035:      //	Duplicate user entry.
             message = "Duplicate user index.";
            break;

        case 60036:      //	Invalid Index combination.
             message = "Invalid index combination.";
             break;

        case 60037:      //	Volume is not recovered on home cabinet.
             message = "Volume has not been recovered on home site.";
            break;
            
        case 60038:      //	Invalid recovery string.
             message = "Invalid recovery string.";
            break;

        case 60039:      //	Neither home site nor replica site for volume.
             message = "Neither home site nor replica site for volume.";
            break;

        case 60040:      //	New Volume block needed for home site.
             message = "Create new Volume block.";
            break;
            
        case 60041:      //	Site name already exist.
             message = "Site name already exist.";
            break;
        
         case 60050:     //VolumeId is not Present
                 message = "The Specified ID does not Exist in OnniDocs 2.1.";
                 break;
                      
            case 60051:  //Actual File is present
                 message = "The Specified ID is already Ported.";
                 break;
                 
                case 60052:      //The Object is already Locked.
            message = "The Object is already Locked.";
            break;
                
                case 60053:      //The Object is already Locked By Another User
            message = "The Object is already Locked by another User.";
            break;
                
                case 60054:      //The Object is not Locked.
            message = "The Object is not Locked.";
            break;
            
            case 60055:      //"The Object is already Locked for another Process"
              message ="The Object is already Locked for another Process."; 
            break;
            
            case 60056:      //"The User does not Exist"
              message ="The User does not Exist.";
            break;
            
            case 60057:      //"Same VolBlock path specified."
              message ="Same VolBlock path specified.";
            break;
            
            case 60058:   //"Current VolBlock has been exceeded the specified limit,Create New Volume
            message = "Current VolBlock has been exceeded the specified limit,Create New Volume";
            break;
            
            case 60059: //Webserver already exist
                 message = "Web Server already registered";
            break;
            
            case 60060: //Webserver not found
             message = "Web Server not found";
            break;
            
            case 60061: //PDBDoc not found
             message = "PDBDoc not found";
            break;
            
            case 60062: // AccessKey already exist.
             message = "AccessKey already exist.";
            break;
    
            case 60063: // NameSpace already exist.
             message = "NameSpace already exist.";
            break;

            // Positive 50001 to 50027 are partial-success warnings, and their keys in getKey start
            // with "Wrn", not "Err".
            case 50001: // Invalid new version number.
             message = "Invalid new version number.";
            break;

            case 50002: // Data exists with fields.
             message = "Data exists with fields.";
            break;

            case 50003: // Index already exists.
             message = "Index already exists.";
            break;

            case 50004: // Index associated with Document.
             message = "Index asociated with Document.";
            break;

            case 50005: // Field associated with Data Class.
             message = "Field associated with Data Class.";
            break;

            case 50006: // Not all reminders set.
             message = "Not all reminders set.";
            break;

            case 50007: // Not all alarms set.
             message = "Not all alarms set.";
            break;

            case 50008: // Can not copy Data Class.
             message = "Can not copy Data Class.";
            break;

            case 50009: // Not all folders deleted.
             message = "Not all folders deleted.";
            break;

            case 50010: // Not all documents deleted.
             message = "Not all documents deleted.";
            break;

            case 50011: // Not all documents checked out.
             message = "Not all documents checked out.";
            break;

            case 50012: // Not all documents checked in.
             message = "Not all documents checked in.";
            break;

            case 50013: // Not all documents undo checked out.
             message = "Not all documents undo checked out.";
            break;

            case 50014: // Not all documents copied.
             message = "Not all documents copied.";
            break;

            case 50015: // Not all documents moved
             message = "Not all documents moved";
            break;

            case 50016: // Not all users found.
             message = "Not al users found.";
            break;

            case 50017: // Not all users added.
             message = "Not all users added.";
            break;

            case 50018: // User table not deleted.
             message = "User table not deleted.";
            break;

         case 50019: // Not all references added.
             message = "Not all references added.";
            break;
    
            case 50020: // Not all annotations modified.
             message = "Not all annotations modified.";
            break;

            case 50021: // Selected user does not have rights on data class of some of the documents being posted.
             message = "Selected user does not have rights on data class of some of the documents being posted.";
            break;

            case 50022: // Not all Roles Deleted.
             message = "Not all Roles Deleted.";
            break;

            case 50023: // Not all Requests Deleted.
             message = "Not all Requests Deleted.";
            break;

            case 50024: // Concurrency Limit Reached.
             message = "Concurrency Limit Reached.";
            break;

            case 50025: // Login User High.
             message = "Login User High.";
            break;

            case 50026: // All User(s) not got associated with application(s)
             message = "All User(s) not got associated with application(s)";
            break;

            case 50027: // Not All Users Got Disassociated
             message = "Not All Users Got Disassociated";
            break;

        // Any unmapped code, positive or negative, ends here.
        default:
            message = "Unknown error.";
            break;
        }

        return(message);
    }
	
	/**
	 * Looks up the user's locale in the database through PRTGetLocale and returns the bundle text
	 * for errCode in that locale. If the lookup reports a negative status, that status replaces
	 * errCode, so the caller gets the text for the lookup failure rather than for the original
	 * code. Any exception falls back to the JVM default locale.
	 */
	public static String getMessage(int errCode, final Connection con, final int UserDBId)
    {
		
		String message = new String();
        ResourceBundle resourceBundle = null;
        ListResourceBundle listBundle = null;

        CallableStatement cstmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String locale = new String();
		Locale currentLocale = null;
		int dbtype = 0;
		int dbStatus = 0;
		// Set to 1 when the database returns a null locale. The default-locale bundle is then
		// used.
		int flag=0;
			
		        try
			{
				// The driver's product name picks the call syntax: a JDBC escape for Oracle,
				// "exec" for SQL Server, and a scalar function in a select for anything else. The
				// match is case-insensitive because the name is upper-cased first.
				if (con.getMetaData().getDatabaseProductName().toUpperCase().indexOf("ORACLE") != -1)
				{
					dbtype = 1;
					cstmt = con.prepareCall("{call PRTGetLocale(?,?,?)}");
					
				}
				else if (con.getMetaData().getDatabaseProductName().toUpperCase().indexOf("SQL SERVER") != -1)
				{
					dbtype = 2;
					cstmt = con.prepareCall("exec PRTGetLocale ?,?,?");
				}
                                else
                                {
                                        dbtype = 3;
                                        // On this path PRTGetLocale returns one string. Its first
                                        // token is a status and its second is the locale, split on
                                        // JTSConstant.Char255.
                                        pstmt = con.prepareStatement("select PRTGetLocale(?)");
                                        pstmt.setInt(1, UserDBId);
					pstmt.execute();

					rs = pstmt.getResultSet();
					String strColumnValue = null;
					if(rs != null)
					{
						if(rs.next()) {
							strColumnValue = rs.getString(1);
							if(strColumnValue!=null)
							{
							// An empty column value leaves locale as "" and flag at 0, so the
							// locale branch below runs with an empty locale.
							if(!strColumnValue.equals(""))
							{
								StringTokenizer st = new StringTokenizer(strColumnValue, JTSConstant.Char255);
								// A non-numeric first token throws NumberFormatException, and the
								// catch block then answers from the default bundle.
								dbStatus = Integer.parseInt(st.nextToken().trim());
								// For a negative status only the status is read. locale stays
								// empty and the message is looked up for the status code.
								if (dbStatus < 0)
									errCode = dbStatus;
								else
									locale = st.nextToken().trim();
							}
							}
							else
								flag=1;
							
						}
					}
					strColumnValue =null;
					rs.close();
				}
			
                if (dbtype != 3)
				{
                    // Parameter 1 is the user id. Parameter 2 returns the status and parameter 3
                    // returns the locale string.
                    cstmt.setInt(1, UserDBId);
                    cstmt.registerOutParameter(2, Types.INTEGER);
                    cstmt.registerOutParameter(3, Types.CHAR);
                    cstmt.execute();
					
                    dbStatus = cstmt.getInt(2);
                    // A negative status also overwrites errCode here. The locale from parameter 3
                    // is still read and used for the lookup.
                    if (dbStatus < 0) 
                    	errCode = dbStatus;
                    
                    locale = cstmt.getString(3);
                    // wasNull refers to the last value read, which is parameter 3, the locale.
                    if(cstmt.wasNull())
                    	flag=1;
                    // The statement is set to null after closing so the finally block does not
                    // close it a second time.
                    cstmt.close();
                    cstmt = null;
                }
            
            if(flag==1)
            {
				resourceBundle = PropertyResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
				message = resourceBundle.getString(getKey(errCode));
				resourceBundle = null;
            }
            else
            {
                // Splits the locale on the first '_', or on '-' if there is no '_'. For example,
                // "en_US" and "en-US" both give language "en" and country "US", and "fr" gives
                // language "fr" with an empty country.
                locale = locale.trim();
                String language, country;
                int position;
                position = locale.indexOf('_');
                if (position == -1)
                    position = locale.indexOf('-');
					
                if (position == -1)
                {
                    language = locale;
                    country = "";
                }
                else
                {
                    language = locale.substring(0, position);
                    country = locale.substring(position + 1);
                }

				currentLocale = new Locale(language ,country);
				// The cast only succeeds when the bundle resolved for this locale is a
				// ListResourceBundle. A properties-file bundle throws ClassCastException, which
				// lands in the catch block and falls back to the default locale.
				listBundle = (ListResourceBundle)ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages",currentLocale);
                message = listBundle.getString(getKey(errCode));
                listBundle = null;
				resourceBundle =null;
            }
		}
        catch(Exception e)
        {
            // The fallback below is outside any try, so a missing key or bundle here propagates to
            // the caller.
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            resourceBundle = PropertyResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
            message = resourceBundle.getString(getKey(errCode));
            resourceBundle = null;
		}
		finally
		{
			// The callable statement, the prepared statement and its result set are closed here.
			try
			{
				if (cstmt != null)
				{	
					cstmt.close();
					cstmt = null;
				}
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
		}

        return(message);
    }
	
	/**
	 * Same lookup as the database overload, but with the locale string supplied by the caller. An
	 * empty string selects the JVM default locale. A null string throws inside the try and is
	 * answered from the default bundle.
	 */
	public static String getMessage(final int errCode, String locale)
    {
		String message = new String();
        ResourceBundle resourceBundle = null;
        ListResourceBundle listBundle = null;

		try
		{
			if(locale.equals(""))
			{
				resourceBundle = PropertyResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
				message = resourceBundle.getString(getKey(errCode));
			}
			else
			{
					String language, country;
					int position;
					// Same split rule as above: "en_US" gives "en" and "US", and a string with no
					// separator gives a language only.
					position = locale.indexOf('_');
					if (position == -1)
						position = locale.indexOf('-');
						
					if (position == -1)
					{
						language = locale;
						country = "";
					}
					else
					{
						language = locale.substring(0, position);
						country = locale.substring(position + 1);
					}

					Locale currentLocale = new Locale(language ,country);
					// The ListResourceBundle cast applies here as well. A failed cast or a missing
					// key drops to the default-locale fallback.
					listBundle = (ListResourceBundle)ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages",currentLocale);
					message = listBundle.getString(getKey(errCode));
			}
			listBundle = null;
            resourceBundle = null;
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			// A failure inside this fallback is not caught and reaches the caller.
			resourceBundle = PropertyResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages", Locale.getDefault());
			message = resourceBundle.getString(getKey(errCode));
			resourceBundle = null;
		}

        return(message);
    }
	/**
	 * Returns the JTSMessages bundle key for a code, or "ErrUnknownError" for an unmapped code.
	 * Codes with the same meaning share a key, for example the insufficient-rights codes all map
	 * to "ErrNoRights".
	 */
	public static String getKey(int errCode)
	{
		String key = new String();
		
		switch(errCode)
        {
            case 0:            //	TM Return Values
                key = "ErrSuccess";
                break;

            case -1:           //	SMS Down
                key = "ErrSMSDown";
                break;

            case -50000:       //	Unknown error.
                key = "ErrUnknownError";
                break;

            case -50001:       //	Cabinet not found.
                key = "ErrCabinetNotFound";
                break;
     
            case -50002:       //	Insufficient rights for the current operation.
                key = "ErrNoRights";
                break;

            case -50003:       //	User does not exist.
                key = "ErrNoUser";
                break;

            case -50004:       //	User not logged in.
                key = "ErrNotLogged";
                break;

            case -50005:       //	User with the specified name has already logged in.
                key = "ErrLogged";
                break;

            case -50006:       //	User account has expired.
                key = "ErrUserExpired";
                break;

            case -50007:       //	Invalid user name
                key = "ErrInvalidUserName";
                break;

            case -50008:       //	Insufficient rights for the current operation.
                key = "ErrNoRights";
                break;

            case -50009:       //	User with the same name already exists
                key = "ErrUserNameExist";
                break;

            case -50010:       //	User account has been disabled.
                key = "ErrNotAlive";
                break;

            case -50011:       //	Insufficient privileges for the current operation.
                key = "ErrNoPriv";
                break;

            case -50012:   //	Target user does not have sufficient privileges.
                key = "ErrNoPrivForTarget";
                break;

            case -50013:       //	Group not found.
                key = "ErrNoGroup";
                break;

            case -50014:       //	Group name already exist.
                key = "ErrGroupNameExist";
                break;

            case -50015:       //	Insufficient privileges for the current operation.
                key = "ErrNoPriv";
                break;

            case -50016:       //	Group not found.
                key = "ErrNoGroup";
                break;

            case -50017:       //	Folder not found.
                key = "ErrNoFolder";
                break;

            case -50018:       //	Insufficient rights for the current operation.
                key = "ErrNoRights";
                break;

            case -50019:       //	Properties of the Folder has been finalised.
                key = "ErrFolFinalised";
                break;

            case -50020:       //	Reference to the Folder already exist.
                key = "ErrFolRefExist";
                break;

            case -50021:       //	Folder is in use.
                key = "ErrFolInUse";
                break;

            case -50022:       //	Insufficient rights for the current operation.
                key = "ErrNoRights";
                break;

            case -50023:       //	Document not found.
                key = "ErrNoDoc";
                break;

            case -50024:       //	Document order not specified.
                key = "ErrNoDocOrder";
                break;

            case -50025:       //	Document not found.
                key = "ErrNoDoc";
                break;

            case -50026:       //	Document is in use.
                key = "ErrDocLock";
                break;

            case -50027:       //	Properties of the Document has been finalised.
                key = "ErrDocFinalised";
                break;

            case -50028:       //	Data Class not found.
                key = "ErrNoDC";
                break;

            case -50029:       //	Data Class associated with the folder.
                key = "ErrDCWithFol";
                break;

            case -50030:       //	Data Class associated with the document.
                key = "ErrDCWithDoc";
                break;

            case -50031:       //	Data Class with the same name already exist.
                key = "ErrDCExist";
                break;

            case -50032:       //	Insufficient rights for the current operation.
                key = "ErrNoRights";
                break;

            case -50033:       //	Data Class contains data.
                key = "ErrDCWithData";
                break;

            case -50034:       //	Annotation not found.
                key = "ErrNoAnnot";
                break;

            case -50035:       //	Annotation not found.
                key = "ErrNoAnnot";
                break;

            case -50036:       //	Some keywords not found.
                key = "ErrNoKywrd";
                break;

            case -50037:       //	Some keywords already exist. Duplicate / Already existing keyword
                key = "ErrKywrdExist";
                break;

            case -50038:       //	Keyword(s) not found.
                key = "ErrKywrdNotFound";
                break;

            case -50039:       //	All keyword index does not exist.
                key = "ErrKywrdNotExist";
                break;

            case -50040:       //	All keyword index already exist.
                key = "ErrAllKywrdExist";
                break;

            case -50041:       //	Keyword(s) with the same name already exist.
                key = "ErrKywrdNameExist";
                break;

            case -50042:       //	Cannot generate audit trial.
                key = "ErrNoAuditTrial";
                break;

            case -50043:       //	Index not found.
                key = "ErrNoIndex";
                break;

            case -50044:       //	Index already exist.
                key = "ErrIndexExist";
                break;

            case -50045:       //	Index not found.
                key = "ErrNoIndex";
                break;

            case -50046:       //	Invalid Field type.
                key = "ErrInvalidFieldType";
                break;

            case -50047:       //	Invalid Field length.
                key = "ErrInvalidFieldLength";
                break;

            case -50048:       //	Field is not associated with Data Class.
                key = "ErrFieldNotWithDC";
                break;

            case -50049:       //	Keyword is not alias.
                key = "ErrKywrdNotAlias";
                break;

            case -50050:       //	Alias not found.
                key = "ErrNoAlias";
                break;

            case -50051:       //	Invalid action performed.
                key = "ErrInvalidAction";
                break;

            case -50052:       //	Primary key attribute is not allowed.
                key = "ErrNoPrimary";
                break;

            case -50053:       //	Fail in check rights procedure.
                key = "ErrCheckRightsFail";
                break;

            case -50054:       //	Invalid object type.
                key = "ErrInvalidObjectType";
                break;

            case -50055:       //	Fail in create temptable procedure.
                key = "ErrTemptableFail";
                break;

            case -50056:       //	Page not found.
                key = "ErrNoPage";
                break;

            case -50057:       //	Invalid privileges for the current operation.
                key = "ErrInvalidPriv";
                break;

            case -50058:       //	Specified user does not exist.
                key = "ErrNoTargetUser";
                break;

            case -50059:       //	Insufficient privileges for current operation.
                key = "ErrNoPriv";
                break;

            case -50060:       //	Annotation not found.
                key = "ErrNoAnnot";
                break;

            case -50061:       //	Insufficient rights for current operation.
                key = "ErrNoRights";
                break;

            case -50062:       //	Logged in user cannot perform operation on self.
                key = "ErrNoSelfOperation";
                break;

            case -50063:       //	Specified user has expired.
                key = "ErrTargetUserExpired";
                break;

            case -50064:       //	Specified user is not alive.
                key = "ErrTargetNotAlive";
                break;

            case -50065:       //	Attachment does not exist.
                key = "ErrNoAttach";
                break;

            case -50066:       //	Group has expired.
                key = "ErrGroupExpired";
                break;

            case -50067:       //	Cannot move folder.
                key = "ErrFolNotMoved";
                break;

            case -50068:       //	Cannot move document.
                key = "ErrDocNotMoved";
                break;

            case -50069:       //	Cannot copy Folder.
                key = "ErrFolNotCopy";
                break;

            case -50070:       //	Can not copy document.
                key = "ErrDocNotCopy";
                break;

            case -50071:       //	Document has been checked out.
                key = "ErrDocCheckedOut";
                break;

            case -50072:       //	Document already exist(Duplicate Documents is not allowed.)
                key = "ErrDocExist";
                break;

            case -50073:       //	Cannot assign rights to Admin.
                key = "ErrNoRightsForAdmin";
                break;

            case -50074:       //	Invalid parameters.
                key = "ErrInvalidParams";
                break;

            case -50075:       //	Failed to create version of the document.
                key = "ErrVerFail";
                break;

            case -50076:       //	Invalid object access type.
                key = "ErrInvalidAccessType";
                break;

            case -50077:     //	Field already associated with Data Class.
                key = "ErrFieldWithDC";
                break;

            case -50078:       //	User is not Administrator.
                key = "ErrNotAdmin";
                break;

            case -50079:       //	Specified User not logged in.
                key = "ErrTargetNotLogged";
                break;

            case -50080:       //	Administrator not logged in.
                key = "ErrAdminNotLogged";
                break;

            case -50081:       //	Data not available.
                key = "ErrNoData";
                break;

            case -50082:       //	Data Class associated with Global Index.
                key = "ErrIndexWithDC";
                break;

            case -50083:       //	Field with the same name already exist.
                key = "ErrFieldNameExist";
                break;

            case -50084:       //	Supervisor cannot be deleted.
                key = "ErrNoSuperDelete";
                break;

            case -50085:       //	System groups cannot be deleted.
                key = "ErrNoSysGroupsDelete";
                break;

            case -50086:       //	Document has expired.
                key = "ErrDocExpired";
                break;

            case -50087:       //	Owner specified does not exist.
                key = "ErrNoOwner";
                break;

            case -50088:       //	Invalid Flag.
                key = "ErrInvalidFlag";
                break;

            case -50089:       //	Annotation name not exist.
                key = "ErrNoAnnotName";
                break;

            case -50090:       //	Annotation with the same name already exist.
                key = "ErrAnnotNameExist";
                break;

            case -50091:       //	Versioning is not allowed for the Document.
                key = "ErrNoVersioning";
                break;

            case -50092:       //	Invalid application.
                key = "ErrInvalidAppli";
                break;

            case -50093:       //	Only Administrator or owner can change the ownership.
                key = "ErrNoAdminOrOwner";
                break;

            case -50094:       //	No GlobalIndex associated
                key = "ErrNoIndexAssociated";
                break;

            case -50095:       //	Service already registered on the specified host
                key = "ErrServiceExist";
                break;

            case -50096:       //	Insufficient rights for the current operation.
                key = "ErrNoRights";
                break;

            case -50097:       //	Folder dynamic table already exist.
                key = "ErrFolDDTExist";
                break;

            case -50098:       //	Document dynamic table already exist.
                key = "ErrDocDDTExist";
                break;

            case -50099:       //	Service not registered on the host.
                key = "ErrNoService";
                break;

            case -50100:       //	Index associated with document.
                key = "ErrIndexWithDoc";
                break;

            case -50101:       //	Application already registered.
                key = "ErrAppliExist";
                break;

            case -50102:       //	Application not registered.
                key = "ErrNoAppli";
                break;

            case -50103:       //	Invalid GD Flag.
                key = "ErrInvalidGDFlag";
                break;

            case -50104:       //	Invalid Folder Type.
                key = "ErrInvalidFolderType";
                break;

            case -50105:       //	Only One Primary Key is allowed for DataClass.
                key = "ErrPrimaryKey";
                break;

            case -50106:       //	Invalid Field attribute.
                key = "ErrInvalidAttribute";
                break;

            case -50107:       //	Insufficient privileges for the current operation.
                key = "ErrNoPriv";
                break;

            case -50108:     //	Data Class does not exist.
                key = "ErrNoDC";
                break;

            case -50109:       //	Field with Data Class.
                key = "ErrFieldWithDC";
                break;

            case -50110:       //	Insufficient rights to connect to cabinet.
                key = "ErrNoCabRights";
                break;

            case -50111:       //	The specified version of the Document does not exist.
                key = "ErrNoVer";
                break;

            case -50112:       //	No Data found records not available.
                key = "ErrNoDataFound";
                break;

            case -50113:       //	Document versioning already exist.
                key = "ErrVerExist";
                break;

            case -50114:       //	User is member of the group.
                key = "ErrUserMember";
                break;

            case -50115:       //	No Field associated with the Data Class.
                key = "ErrNoFieldWithDC";
                break;

            case -50116:       //	Insufficient Privilege.
                key = "ErrNoPriv";
                break;

            case -50117:       //	Properties of System Group cannot be modified.
                key = "ErrNoModifySysGroups";
                break;

            case -50118:   // Cannot add Folder to the specified location.
                key = "ErrNoAddFolder";
                break;

            case -50119:       //	Properties of System Defined cannot be modified.
                key = "ErrNoModifySystemProp";
                break;

            case -50120:       //	Folder name already exist.
                key = "ErrFolNameExist";
                break;

            case -50121:       //	No Document Reference exists.
                key = "ErrNoDocRef";
                break;

            case -50122:       //	Document reference already exist.
                key = "ErrDocRefExist";
                break;

            case -50123:       //	No Folder Reference exists.
                key = "ErrNoFolRef";
                break;

            case -50124://  Specified object name already exists.
                key = "ErrObjectNameExist";
                break;

            case -50125://  Cabinet is locked.
                key = "ErrCabinetLocked";
                break;

            case -50126://  Only Administrator or the owner can unlock the cabinet,folder and document.
                key = "ErrAdminOrOwnerUnlock";
                break;

            case -50127://  Invalid Password.
                key = "ErrInvalidPassword";
                break;

            case -50128:       //	Member of the Group cannot modify privileges of its own Group.
                key = "ErrMemNotModifyPriv";
                break;

            case -50129:       //	Member of the Group cannot modify rights of its own Group.
                key = "ErrMemNotModifyRight";
                break;

            case -50130:       //	User cannot assign rights to himself.
                key = "ErrNoRightsForSelf";
                break;

            case -50131:       //	Form name already exist.
                key = "ErrFormNameExist";
                break;

            case -50132:       //	Document has been deleted.
                key = "ErrDocDeleted";
                break;

            case -50133:       //	Folder has been deleted.
                key = "ErrFolDeleted";
                break;

            case -50134:       //	Folder has expired.
                key = "ErrFolExpired";
                break;

            case -50135:       //	Member cannot delete group.
                key = "ErrMemberCannotDelete";
                break;

            case -50136:       //	Document reference already exist.
                key = "ErrDocRefFound";
                break;

            case -50137:       //	Value already exist.
                key = "ErrValueExist";
                break;

            case -50138:       //	User not owner or supervisor.
                key = "ErrNotOwnerOrSuper";
                break;


            case -50139:       //	Expiry date cannot be less than current date.
                key = "ErrInvalidExpiryDate";
                break;

            case -50140:       //	Member cannot change Group's expiry date.
                key = "ErrCannotChangeExpiry";
                break;

            case -50141:       //	User not allowed to connect.
                key = "ErrCannotConnect";
                break;

            case -50142:       //	Invalid Alarm type.
                key = "ErrInvalidAlarmType";
                break;

            case -50143:       //	Invalid Alarm object.
                key = "ErrInvalidAlarmObject";
                break;

            case -50144:       //	Invalid Alarm action.
                key = "ErrInvalidAlarmAction";
                break;

            case -50145:       // Alarm already set.
                key = "ErrAlarmExist";
                break;

            case -50146:       // Invalid session.
                key = "ErrInvalidSession";
                break;

            case -50147:       // Version is in use.
                key = "ErrVerLock";
                break;

            case -50148:       // Form not exist.
                key = "ErrNoForm";
                break;

            case -50149:       // Reminder is already set.
                key = "ErrReminderExist";
                break;

            case -50150:       // Invalid date for Reminder.
                key = "ErrInvalidReminderDate";
                break;

            case -50151:       // Reminder date is already past.
                key = "ErrReminderDatePast";
                break;

            // -50152 maps to "ErrFieldExist" even though its text speaks of an index. The bundle
            // entry under that key decides what is shown.
            case -50152:       // Index already exist.
                key = "ErrFieldExist";
                break;

            case -50153:       // Rights already exist.
                key = "ErrRightsExist";
                break;

            case -50154:       // Data class not associated with document.
                key = "ErrDCNotWithDoc";
                break;

            case -50155:       // Object not locked.
                key = "ErrObjectNotLocked";
                break;

            case -50156:       // Invalid process on Rights.
                key = "ErrNoProcessRights";
                break;

            case -50157:       // Pick list is not available for text type.
                key = "ErrNoPickListForText";
                break;

            case -50158:       // Document is already checked out.
                key = "ErrDocumentCheckOut";
                break;

            case -50159:       // Document is not checked out.
                key = "ErrDocNotCheckedOut";
                break;

            case -50160:       // Full-index population is in progress.
                key = "ErrIndexingOn";
                break;

            case -50161:       // Lack of Resources.
                key = "ErrNoResources";
                break;

            case -50162:       // Full-text index population has been paused.
                key = "ErrIndexingPaused";
                break;

            case -50163:       // Full-text index population has been resumed.
                key = "ErrIndexingResumed";
                break;

            case -50164:       // Full-text catalog is being deleted or not accessible.
                key = "ErrCatalogDeleted";
                break;

            case -50165:       // Incremental population is in progress.
                key = "ErrIncrementalPopulation";
                break;

            case -50166:       // Full-text catalog is being assembled.
                key = "ErrCatalogAssembled";
                break;

            case -50167:       // User already logged in.
                key = "ErrUserLoggedIn";
                break;

            case -50168:       // User can not assign rights.
                key = "ErrNotSetRights";
                break;

            case -50169:       // Specified Alarm not found.
                key = "ErrNoAlarm";
                break;

            case -50170:    // Document is deleted or moved.
                key = "ErrDocDeletedOrMoved";
                break;

            case -50171:    // Folder is deleted or moved.
                key = "ErrFolDeletedOrMoved";
                break;

            case -50172:    // Alias can not have same name as keyword.
                key = "ErrInvalidAlias";
                break;

            case -50173:    // Limit on number of Folders exceeded.
                key = "ErrFolLimit";
                break;

            case -50174:    // Limit on number of Versions exceeded.
                key = "ErrVerLimit";
                break;

            case -50175:    // Limit on number of DataClass exceeded.
                key = "ErrDCLimit";
                break;

            case -50176:    //Limit on number of Fields exceeded.
                key = "ErrFieldsLimit";
                break;

            case -50177:       // Limit on number of Users exceeded.
                key = "ErrUserLimit";
                break;

            case -50178:       // Limit on number of Groups exceeded.
                key = "ErrGroupLimit";
                break;

            case -50179:       // Address List already exists.
                key = "ErrAddressExists";
                break;

            case -50180:       // Address List not exists.
                key = "ErrNoAddress";
                break;

            case -50181:       // Table already exists.
                key = "ErrTableExists";
                break;

            case -50182:       // Table does not exist.
                key = "ErrNoTable";
                break;

            case -50183:       // Object has been Finalized.
                key = "ErrObjectFinalized";
                break;

            case -50184:       // Object does not exist.
                key = "ErrNoObject";
                break;

            case -50185:       // Can not delete DataClass.
                key = "ErrNoDCDelete";
                break;

            case -50186:       // Route already exists.
                key = "ErrRouteExist";
                break;

            case -50187:       // Route not found.
                key = "ErrNoRoute";
                break;

            case -50188:       // No routes defined for user.
                key = "ErrNoRoutesDefined";
                break;

            case -50189:       // Maximum level count reached.
                key = "ErrFolLevel";
                break;

            case -50190:       // Form is in use.
                key = "ErrFormLock";
                break;

            case -50191:       // Reminder not set.
                key = "ErrNoReminder";
                break;

            case -50192:       // Object already locked by same user.
                key = "ErrLoginUserLock";
                break;

            case -50193:    // Object already linked.
                key = "ErrObjectLinked";
                break;

            case -50194:    // The given note is not the latest note attached to the document.
                key = "ErrNotLatestNote";
                break;

            case -50195:    // The given volume is associated with to one or more documents.
                key = "ErrVolWithDoc";
                break;


            case -50196:    // Cannot copy folder. The destination folder is a subfolder of the source folder
                key = "ErrCopySubfolder";
                break;

            case -50197:    // Cannot move folder. The destination folder is a subfolder of the source folder
                key = "ErrMoveSubfolder";
                break;

        case -50198:    //Cannot Login. Max Login User Count Reached
            key = "ErrLoginUserLimit";
            break;

        // This key is shared with no other code, and the bundle entry under it supplies the
        // localized text for -50199.
        case -50199:    // Encoding differs at Application Server and Database. Please check the Encoding
            key = "ErrLicenseMismatch";
            break;

        case -50200:    // Error in Initailizing FTS. Please check if FTS is properly configured
            key = "ErrFTSError";
            break;
            
        case -50201:    // The Role Already Exists.
            key = "ErrRoleExists";
            break;
            
        case -50202:    // The Role does not Exist.
            key = "ErrRoleNotExists";
            break;
            
        case -50203:    // The User is Associated with the Role.
            key = "ErrUserAssWithRole";
            break;
            
        case -50204:    // Multiple Users are Associated with the Role.
            key = "ErrMUserAssWithRole";
            break;
            
        case -50205:    // There is no User Associated with the Role.
            key = "ErrNoUserAssWithRole";
            break;
            
        case -50206:    // The User is not Associated with the Role.
            key = "ErrUserNotAssWithRole";
            break;
            
        case -50207:    // Cannot add Multiple Users to the specified Role.
            key = "ErrCantAddMUserToRole";
            break;
           
       case -50208:    //This account has been locked. Please contact your Administrator.
            key = "ErrAttemptsExceededAccLocked";
            break;
            
       case -50209:    //Your password must be alphanumeric, equal to or greater than minimum specified length. Your new password cannot be the same as any of your previous number of passwords specified in Password History Count.
            key = "ErrPasswordValidations";
            break;
             
       case -50210:    //Your password cannot be blank
            key = "ErrPasswordBlank";
            break;
       
       case -50211:    //As per password policy your password must be equal to or greater than minimum {0} characters.
            key = "ErrPasswordLength";
            break;
       
       case -50212:    //Your password must include atleast one letter as per password policy.
            key = "ErrMinOneLetter";
            break;
             
       case -50213:    //Repetition of character/digit in consecutive places is not allowed.
            key = "ErrCharRepetitionNotAllowed";
            break;
      
       case -50214:    //Your password can not include your User Name, Personal Name or Family Name.
            key = "ErrPwdNotUserFamilyPersonalName";
            break;

       case -50215:    //Invalid Transaction
            key = "ErrInvalidTransaction";
            break;
       
       case -50216:    //Document not Signed
            key = "ErrDocNotSigned";
            break;
       
       case -50217:    //Invalid Image Server parameters specified for Document.
             key = "ErrInvalidImageVolumeIndex";
            break;
       
       case -50218:    //Invalid Image Document Size.
            key = "ErrInvalidDocumentSize";
            break;
             
       case -50219:    //The Specified Document Image does not exist.
            key = "ErrInvalidImageDocument";
            break;
       
       case -50220:    //The Supervisor user cannot be deleted.
            key = "ErrCantDeleteSup";
            break;
       
       case -50221:    //Maximum Number of user reached.
            key = "ErrMaxNoOfUserReached";
            break;
       
       case -50222:    //User is loggin in for the First Time Login hence must change his password
            key = "FirstTimeLogin";
            break;
             
       case -50223:    //Password of user has been expired, Please change password.
            key = "ErrPasswdExpired";
            break;
            
        case -50224:    //As per password policy your password must contain minimum {0} special characters.
            key = "ErrPasswdWithMinSpecialChar";
            break; 
            
        case -50225:    //Special characters not allowed in password.
            key = "ErrSpecialCharNotAllowed";
            break;
            
        case -50226:    //Maker and Checker can not be same for a request.
            key = "ErrMakerCheckerCantBeSame";
            break;

        case -50227:     //Reason for rejection is mandatory
            key = "ErrRejectCommentsNotGiven";
            break;

        case -50228:     //Specified Request was not found.
            key = "ErrRequestNotExists";
            break;

        case -50229:    //Specified Request was not found for current logged in user.
            key = "ErrReqNotFoundForUser";
            break;

        case -50230:     //Checker cant approve his own request.
            key = "ErrCantApproveOwnRequest";
            break;
            
        case -50231:     //Users login period has expired.Please contact your Administrator 
            key = "ErrUserLoginPeriodExpired";
            break;
            
        case -50232:     //User with this name already deleted
            key = "ErrUserAlreadyDeleted";
            break;
            
        case -50233:    //Specified Job was not found.
            key = "ErrJobNotFound";
            break;
            
        case -50234:     //User has been deleted.
            key = "ErrUserMarkedForDelete";
            break;
            
        case -50235:    //Specified user has been marked for delete.
            key = "ErrSpecifiedUserMarkedForDelete";
            break;
            
        case -50236:    //Field Value Not valid.
            key = "ErrInvalidFieldValue";
            break;
            
        case -50237:    //Group Already Associated With the Role.
            key = "ErrGrpAssociatedWithRole";
            break;
            
        case -50238:    //Group Not Associated With the Role.
            key = "ErrGrpNotAssoWithRole";
            break;
            
        case -50239:    //Cannot assign Role to Admin Group.
            key = "ErrCantAssignRoleToAdmGrp";
            break;
            
        // -50242 is listed before -50241 here. Case order has no effect.
        case -50242:    //Your Password has expired. Change your password to login into OmniDocs.
             key = "ErrPasswordExpire";
            break;   
            
        case -50241:      //	First time login into OmniDocs, change the password.
               key = "ErrFirstTimeLogin";
               break;     
            
        case -50243:    //Specified Service Type name already exists.
             key = "ErrSvcTypeNameExist";
            break;
            
        case -50244:    //Specified Service Type does not exist.
             key = "ErrSvcTypeNotExist";
            break;
            
        case -50245:    //Specified Service name already exists.
             key = "ErrSvcNameExist";
            break;
            
        case -50246:    //Specified Service does not exist.
             key = "ErrSvcNotExist";
            break;
            
        case -50247:   //Service exists for specified Service Type.
             key = "ErrSvcExistForSvcType";
            break;
      
        case 300:   //Communication failed with active directory.
             key = "ErrADCommunicationException";
            break;

        case 301:   //User account disabled.
             key = "ErrADAccountDisabled";
            break;
        
        case 302:   //Invalid login information.
             key = "ErrInvalidADInformation";
            break;
            
        case 303:   //User login not permitted.
             key = "ErrLoginNotPermitted";
            break;
        
        case 304:   //User is not permitted to log on from this computer.
             key = "ErrUserLoginNotPermittedFromMachine";
            break;
      
        case 305:   //User's account has expired.
             key = "ErruserAccountExpired";
            break;

        case 306:   //Communication failed with active directory.
             key = "ErrADCommunicationException";
            break;
        
        case 307:   //Invalid login information.
             key = "ErrInvalidADInformation";
            break;
        
        case 308:    //"Reset user password first"
            key = "ErrResetuserPassword";
            break;
    
        case 310:   
             key = "ErrInvalidADInformation";
            break;    
            
        case -50250:    //Evaluation Version Expired.
             key = "ErrEvalVerExpired";
            break;    
            
        case -50251:    //GlobalIndex is associated with Folder(s).
             key = "ErrIndexWithFolder";
            break;    
        
        case -50252:    //Insufficient rights for the current operation.
             key = "ErrNoRights";
            break;    
            
        case -50253:    //PickList does not exist.
             key = "ErrNoPickList";
            break; 
        
        case -50254:    //Field is not pickable.
             key = "ErrFieldIsNotPickable";
            break; 
        
        case -50255:    //As per password policy your password must contain minimum {0} numeric characters.
             key = "ErrPasswdWithMinNumericChar";
            break; 
        
        case -50256:    //Numeric characters not allowed in password.
             key = "ErrNumericCharNotAllowed";
            break; 
        
        case -50257:    //As per password policy your password must contain minimum {0} lower case characters.
             key = "ErrPasswdWithMinLowerCaseChar";
            break; 
         
        case -50258:    //Lower case characters not allowed in password.
             key = "ErrLowerCaseCharNotAllowed";
            break; 
            
        case -50259:    //As per password policy your password must contain minimum {0} upper case characters.
             key = "ErrPasswdWithMinUpperCaseChar";
            break; 
        
        case -50260:    //Upper case characters not allowed in password.
             key = "ErrUpperCaseCharNotAllowed";
            break; 
  
        case -50261:    //Group cannot be deleted as it is owner.
             key = "ErrCannotDeleteOwnerGroup";
            break; 
        
        case -50262:    //Role cannot be deleted as it is owner.
             key = "ErrCannotDeleteOwnerRole";
            break; 
  
        case -50263:    //Volblock is locked for current document.
             key = "VolblockDocidLocked";
            break;
        
        case -50264:    //No Secured Data View Rights
             key = "ErrIndexNoSecuredDataViewRights";
            break;
  
        case -50265:    //Kindly configure Omnidocs Authentication Manager
            key = "WrnPasswordIsBlank";
            break;
        
        case -50266:    // DataType conversion not allowed
            key = "ErrDataTypeConversionNotAllowed";
            break;
            
        case -50267:    // Data exists with null field values
            key = "ErrDataExistsWithNullFieldValues";
            break;
            
        case -50268:    // Data is not unique
            key = "ErrDataIsNotUnique";
            break;
            
        case -50269:    // Blank search restricted
            key = "ErrBlankSearchRestricted";
            break;
            
        case -50270:   //  As per password policy your password must be equal to or less than maximum {0} characters.
            key = "ErrPassLenNotLesserThanMaxAllowed";
            break;
            
        case -50271:   //  User is already associated with application
            key = "ErrUserAlreadyAssociatedWithApplication";
            break;
    
        case -50272:    //Application License Limit is exceeded for Normal users
            key = "ErrApplicationLicLimitUTypeExceeded";
            break;
        
        case -50273:    //Application License Limit is exceeded for Fixed users
            key = "ErrApplicationLicLimitFTypeExceeded";
            break;
  
        case -50274:    //Application License Limit is exceeded for S Type users
            key = "ErrApplicationLicLimitSTypeExceeded";
            break;
        
        case -50275:    //Application License Limit is exceeded for Internal Portal users
            key = "ErrApplicationLicLimitITypeExceeded";
            break;
  
        case -50276:    //Application License Limit is exceeded for External Portal users
            key = "ErrApplicationLicLimitETypeExceeded";
            break;
        
        case -50277:    //Application is not registered with cabinet
            key = "ErrApplicationNotRegisteredWithCabinet";
            break;
        
        case -50278:   //User is not associated with this application
            key = "ErrUserApplicationAssociationMismatch";
            break;
         
        case -50279:   //Default application is not set for this cabinet
            key = "ErrDefaultAppNotSetForCabinet";
            break;
            
        case -50280:   //User is not associated with any application
            key = "ErrUserNotAssociatedWithAnyApplication";
            break;
        
        
        case -50281:    //Application License Limit is exceeding for Group members
            key = "ErrApplicationLicLimitExceededGroupMembers";
            break;
        
        case -50282:    //No users got associated
            key = "ErrNoUsersGotAssociated";
            break;        
        
        case -50283:    //Module is not mapped with any Product
            key = "ErrApplicationProductMappingNotExist";
            break;    
            
        case -50284:    //Data Class associated with the User
            key = "ErrDCWithUser";
            break;     
            
        case -320://Domain User can only be added through Directory Service Synchronization if more than one domain is registered
            key = "ErrAddingDomainUser";
        break;
        
        case -321://Domain is not registered
            key = "ErrNoDomainRegisdtered";
        break;
        
        case -322://Domain User can only be added through Directory Service Synchronization
            key = "ErrAddDomainUserFromSynch";
        break;
        
        case -323://can not change password of domain mapped user
            key = "ErrCanNotChangedDomainUserPassword";
        break;
        
        case -324://can not change password expiry time of domain mapped user
            key = "ErrCanNotChangedDomainUserExpiryTime";
        break;
        
        case -325: //User Index not supplied 
            key = "ErrUserIndexNotPassed";
        break;
        
        case -326: //supplied user index does not exist
            key = "ErrUserIndexNotExistInCabinet";
        break;
        
        case -327: //can not remove everyone membership except Directory Services Manager
            key = "ErrUserEverMembershipCanBeDeletedFromAthMgr";
        break;
        
        case -328: //can not remove user from a group except Directory Services Manager
            key = "ErrUserMembershipCanBeDeletedFromAthMgr";
        break;
        
        case -329: //can not remove domain user except Directory Services Manager
            key = "ErrDomainUserCanNotBeDeleted";
        break;
            //----------------------------------
            //	VOLSRV Return Values
            //----------------------------------

        case 60001:      //	Volume server already registered.
             key = "ErrSiteExist";
            break;

        case 60002:      //	Volume server not found.
             key = "ErrNoSite";
            break;

        case 60003:      //	Duplicate volume name.
             key = "ErrVolumeNameExist";
            break;

        case 60004:      //	Volume not found.
             key = "ErrNoVolume";
            break;

        case 60005:      //	Volume data found on VolumeBlock.
             key = "ErrVolDataExist";
            break;

        case 60006:      //	Same Volume name specified.
             key = "ErrSameVolName";
            break;

        case 60007:      //	Same replica type specified.
             key = "ErrSameReplica";
            break;

        case 60008:      //	Replicate property could be changed only after volume has been replicated fully on all sites in replica list.
             key = "ErrRepliProp";
            break;

        case 60009:      //	New Volume block size should be greater than old Volume block size.
             key = "ErrInvlidVolBlockSize";
            break;

        case 60010:      //	Volume Block not found.
             key = "ErrNoVolBlock";
            break;

        case 60011:      //	Volume deletion can be performed only after replicas are deleted.
             key = "ErrNoVolDeleted";
            break;

        case 60012:      //	Volume block is already compacted.
             key = "ErrVolCompact";
            break;

        case 60013:      //	Volume name not found.
             key = "ErrNoVolumeName";
            break;

        case 60014:      //	Invalid replica site.
             key = "ErrInvalidReplica";
            break;

        case 60015:      //	Document not found.
             key = "ErrDocNotFound";
            break;

        case 60016:      //	Document already deleted.
             key = "ErrISDocDeleted";
            break;

        case 60017:      //	Document salvaged.
             key = "ErrDocSalvaged";
            break;

        case 60018:      //	Volume block recovered.
             key = "ErrVolBlockRecovered";
            break;

        case 60019:      //	Document Deleted.
             key = "ErrDocumentDeleted";
            break;

        case 60020:      //	Site recovered.
             key = "ErrSiteRecovered";
            break;

        case 60021:      //	Invalid document size.
             key = "ErrInvalidDocSize";
            break;

        case 60022:      //	System properties modified.
             key = "ErrSysPropModified";
            break;

        case 60023:      //	Volume name is not transient.
             key = "ErrVolNotTransient";
            break;

        case 60024:      //	Volume already finalized.
             key = "ErrVolFinalized";
            break;

        case 60025:      //	Invalid Remote site in replica list.
             key = "ErrInvalidRemoteSiteReplica";
            break;

        case 60026:      //	Volume block found on home site.
             key = "ErrVolBlockOnHomeSite";
            break;

        case 60027:      //	Volume not replicated.
             key = "ErrVolNotReplicated";
            break;

        case 60028:      //	Current block cannot be moved.
             key = "ErrCannotMoveBlock";
            break;

        case 60029:      //	Invalid date format.
             key = "ErrInvalidDateFormat";
            break;

        case 60030:      //	All documents not recovered.
             key = "ErrDocNotRecovered";
            break;

        case 60031:      //	Data found on site.
             key = "ErrDataFound";
            break;

        case 60032:      //	Document already finalised.
             key = "ErrISDocFinalised";
            break;

        case 60033:      //	Remote site already present in replica list.
             key = "ErrRemoteSiteInReplica";
            break;

        case 60034:      //	Document already replicated.
             key = "ErrDocReplicate";
            break;

        case 60035:      //	Duplicate user entry.
             key = "ErrDuplicateUser";
            break;

        case 60036:      //	Invalid Index combination.
             key = "ErrInvalidIndex";
             break;

        case 60037:      //	Volume is not recovered on home cabinet.
             key = "ErrVolNotRecovered";
            break;
            
        case 60038:      //	Invalid recovery string.
             key = "ErrInvalidRecoveryString";
            break;

        case 60039:      //	Neither home site nor replica site for volume.
             key = "ErrLostVol";
            break;

        case 60040:      //	New Volume block needed for home site.
             key = "ErrNewVolBlock";
            break;
            
        case 60041:      //	Site name already exist.
             key = "ErrSiteNameExist";
            break;
        
        case 60050:     //VolumeId is not Present
                 key = "ErrInvalidImageSiteId";
                 break;
                      
            case 60051:  //Actual File is present
                 key = "ErrSiteAlreadyPorted";
                 break;
                 
                case 60052:      //The Object is already Locked.
            key = "ErrObjAlreadyLocked";
            break;
                
                case 60053:      //The Object is already Locked By Another User
            key = "ErrObjAlreadyLockedUser";
            break;
                
                case 60054:      //The Object is not Locked.
            key = "ErrObjNotLocked";
            break;
            
            case 60055:      //"The Object is already Locked for another Process"
              key = "ErrObjAlreadyLockedProcess"; 
            break;
            
            case 60056:      //"The User does not Exist"
              key = "ErrUserNotExist";
            break;
            
            case 60057:      //"Same VolBlock path specified."
              key = "ErrSameVolPath";
            break;
            
            case 60058:   //"Current VolBlock has been exceeded the specified limit,Create New Volume
            key = "ErrNewVolume";
            break;
            
            case 60059: //Webserver already exist
                 key = "ErrWebServerExist";
            break;
            
            case 60060: //Webserver not found
             key = "ErrNoWebServer";
            break;
            
            case 60061: //PDBDoc not found
             key = "ErrNoPDBDoc";
            break;
            
            case 60062: // AccessKey already exist.
             key = "ErrAccessKeyExist";
            break;
    
            case 60063: // NameSpace already exist.
             key = "ErrNameSpaceExist";
            break;

            case 50001: // Invalid new version number.
             key = "WrnInvalidVer";
            break;

            case 50002: // Data exists with fields.
             key = "WrnDataWithFields";
            break;

            case 50003: // Index already exists.
             key = "WrnIndexExists";
            break;

            case 50004: // Index associated with Document.
             key = "WrnIndexWithDoc";
            break;

            case 50005: // Field associated with Data Class.
             key = "WrnFieldWithDC";
            break;

            case 50006: // Not all reminders set.
             key = "WrnRemindersSet";
            break;

            case 50007: // Not all alarms set.
             key = "WrnAlarmsSet";
            break;

            case 50008: // Can not copy Data Class.
             key = "WrnCopyDC";
            break;

            case 50009: // Not all folders deleted.
             key = "WrnFolDelete";
            break;

            case 50010: // Not all documents deleted.
             key = "WrnDocDel";
            break;

            case 50011: // Not all documents checked out.
             key = "WrnCheckOut";
            break;

            case 50012: // Not all documents checked in.
             key = "WrnCheckIn";
            break;

            case 50013: // Not all documents undo checked out.
             key = "WrnUndoCheckOut";
            break;

            case 50014: // Not all documents copied.
             key = "WrnDocCopy";
            break;

            case 50015: // Not all documents moved
             key = "WrnDocMove";
            break;

            case 50016: // Not all users found.
             key = "WrnUsersFound";
            break;

            case 50017: // Not all users added.
             key = "WrnUsersAdded";
            break;

            case 50018: // User table not deleted.
             key = "WrnTableExist";
            break;

        case 50019: // Not all references added.
             key = "WrnReferenceAdd";
            break;
    
            case 50020: // Not all annotations modified.
             key = "WrnAnnotModify";
            break;

            case 50021: // Selected user does not have rights on data class of some of the documents being posted.
             key = "WrnPostNoRight";
            break;

            case 50022: // Not all Roles Deleted.
             key = "WrnRoleDel";
            break;

            case 50023: // Not all Requests Deleted.
             key = "WrnReqDel";
            break;

            case 50024: // Concurrency Limit Reached.
             key = "WrnConcurrencyLimitReached";
            break;

            case 50025: // Login User High.
             key = "WrnLoginUserHigh";
            break;

            case 50026: // All User(s) not got associated with application(s)
             key = "WrnNotAllApplicationsAssociatedToUser";
            break;

            case 50027: // Not All Users Got Disassociated
             key = "WrnNotAllUsersDissociated";
            break;
    
            // 17002 exists only in this switch. The text for it therefore comes only from the
            // bundle paths, never from getMessage(int).
            case 17002:  // Oracle Fatal Disconnect
                key = "ErrOracleDisconnect";
                break;

        // Unmapped codes return "ErrUnknownError", so the bundle must define that key for the
        // fallback to resolve.
        default:
            key = "ErrUnknownError";
            break;
        }

    return(key);
	}
	
	/**
	 * Returns the user's locale as stored in the database, or the JVM default if any step throws,
	 * including a negative status from PRTGetLocale. On the select-function path, a missing row or
	 * an empty value returns null.
	 */
	public static Locale getLocale(final Connection con, final int UserDBId)
    {
		CallableStatement cstmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String locale = new String();
		int dbtype = 0;
		int dbStatus = 0;
		String country = null;
		String language = null;
		Locale currentLocale = null;
		
		try
		{
			// The same product-name detection as in getMessage selects the call form.
			if (con.getMetaData().getDatabaseProductName().toUpperCase().indexOf("ORACLE") != -1)
			{
				dbtype = 1;
				cstmt = con.prepareCall("{call PRTGetLocale(?,?,?)}");
			}
			else if (con.getMetaData().getDatabaseProductName().toUpperCase().indexOf("SQL SERVER") != -1)
			{
				dbtype = 2;
				cstmt = con.prepareCall("exec PRTGetLocale ?,?,?");
			}
			else
			{
				dbtype = 3;
				pstmt = con.prepareStatement("select PRTGetLocale(?)");
				pstmt.setInt(1, UserDBId);
				pstmt.execute();
				
				rs = pstmt.getResultSet();
				String strColumnValue = null;
				if(rs != null)
				{
					if(rs.next())
					{
						strColumnValue = rs.getString(1);
						if(strColumnValue != null && !strColumnValue.equals(""))
						{
							StringTokenizer st = new StringTokenizer(strColumnValue, JTSConstant.Char255);
							// The first token is the status. A negative status raises
							// JTSException, which the catch below turns into the default locale
							// after the localized message has been built.
							dbStatus = Integer.parseInt(st.nextToken().trim());
							if (dbStatus < 0)
							{
			                    // Building this message calls PRTGetLocale again through
			                    // getMessage(int, Connection, int).
			                    throw new JTSException(dbStatus, getMessage(dbStatus, con, UserDBId));
							}
							locale = st.nextToken().trim();
							int position;
							// For example, "de_DE" gives new Locale("de", "DE"), and "de" gives
							// new Locale("de", "").
							position = locale.indexOf('_');
							if (position == -1)
								position = locale.indexOf('-');

							if (position == -1)
							{
								language = locale;
								country = "";
							}
							else
							{
								language = locale.substring(0, position);
								country = locale.substring(position + 1);
							}
							
							currentLocale = new Locale(language ,country);
						}
					}
				}
				strColumnValue =null;
				rs.close();
			}
			
            if (dbtype != 3)
			{
                cstmt.setInt(1, UserDBId);
                cstmt.registerOutParameter(2, Types.INTEGER);
                cstmt.registerOutParameter(3, Types.CHAR);
                cstmt.execute();

                dbStatus = cstmt.getInt(2);
                if (dbStatus < 0) 
                {
                    // As on the other path, the exception is caught below and the default locale
                    // is returned instead.
                    throw new JTSException(dbStatus, getMessage(dbStatus, con, UserDBId));
                }

                // A null locale from the procedure throws NullPointerException at indexOf and
                // falls back to the default locale.
                locale = cstmt.getString(3);
                int position;
                position = locale.indexOf('_');
                if (position == -1)
                    position = locale.indexOf('-');

                if (position == -1)
                {
                    language = locale;
                    country = "";
                }
                else
                {
                    language = locale.substring(0, position);
                    country = locale.substring(position + 1);
                }
				currentLocale = new Locale(language ,country);
                cstmt.close();
                cstmt = null;
            }
		}
		catch(Exception e)
		{
			// Every failure, whether SQL, parsing or a negative status, is absorbed here, so
			// callers never see an exception from this method.
			currentLocale = java.util.Locale.getDefault();
		}
		finally
		{
			try
			{
				if (cstmt != null)
				{	
					cstmt.close();
					cstmt = null;
				}
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
			}
			catch(Exception e)
			{
				// A failure while closing is only logged and does not change the returned locale.
				DatabaseTransactionServer.writeErrorLog(null, null, "Exception in closing resource", e);
			}
		}

        return(currentLocale);
	}
	
}
