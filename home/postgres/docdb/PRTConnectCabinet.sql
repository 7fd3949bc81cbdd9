-- Opens a session: one PDBConnection row for the user, keyed by the caller's random number and host.
-- Returns the status, then the user index, separated by chr(255); -50003 when the user does not exist.
-- The caller has already checked the password; the third, fourth and seventh parameters are not used here.
CREATE OR REPLACE FUNCTION PRTConnectCabinet(p_UserName varchar, p_Password varchar, p_Param3 varchar, p_Param4 varchar,
	p_RandomNumber integer, p_HostName varchar, p_Param7 smallint, p_UserType varchar,
	p_ApplicationName varchar, p_ApplicationInfo varchar)
RETURNS varchar AS $$
DECLARE
	v_UserIndex integer;
BEGIN
	SELECT UserIndex INTO v_UserIndex FROM PDBUser WHERE UPPER(RTRIM(UserName)) = UPPER(RTRIM(p_UserName));
	IF NOT FOUND THEN
		RETURN '-50003';
	END IF;
	INSERT INTO PDBConnection (UserIndex, RandomNumber, HostName, UserLoginTime, AccessDateTime, UserType, ApplicationName, ApplicationInfo)
		VALUES (v_UserIndex, p_RandomNumber, p_HostName, now(), now(), p_UserType, p_ApplicationName, p_ApplicationInfo);
	RETURN '0' || chr(255) || v_UserIndex;
END;
$$ LANGUAGE plpgsql;
