-- Returns the status, then the locale of the session's user, separated by chr(21); -50146 when no such session exists.
CREATE OR REPLACE FUNCTION PRTGetLocale(p_RandomNumber integer)
RETURNS varchar AS $$
DECLARE
	v_Locale varchar;
BEGIN
	SELECT U.Locale INTO v_Locale FROM PDBConnection C, PDBUser U WHERE C.UserIndex = U.UserIndex AND C.RandomNumber = p_RandomNumber;
	IF NOT FOUND THEN
		RETURN '-50146';
	END IF;
	RETURN '0' || chr(21) || v_Locale;
END;
$$ LANGUAGE plpgsql;
