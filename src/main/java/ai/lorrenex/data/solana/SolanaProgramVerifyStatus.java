/*
 * Plain mutable record describing a program's verification status: numeric ids, a name and
 * address, an upgrade authority, timestamps kept as text, state and verified strings, docker and
 * sha256 strings, an untyped idl, the submitting user, an aborted flag and a descriptor list.
 * There is no logic or parceling; each field is reached only through its getter and setter pair.
 * The implicit no-arg constructor leaves strings, idl and the list null, the ints 0 and aborted
 * false.
 */
package ai.lorrenex.data.solana;

import java.util.List;

public class SolanaProgramVerifyStatus {

    private int id;
    private String name;
    private String address;
    private int program_id;
    private String upgrade_authority;
    /**
     * Both timestamps are stored as unparsed strings; any date handling happens in callers.
     */
    private String updated_at;
    private String created_at;
    private String state;
    /**
     * verified is text, not a boolean, so callers compare its string content rather than testing a
     * flag.
     */
    private String verified;
    private int verified_slot;
    private String docker;
    private String sha256;
    /**
     * Declared as Object so any value can be stored; callers must check its runtime type before
     * casting.
     */
    private Object idl;
    private int user_id;
    private String username;
    private String user_image;
    private boolean aborted;
    private List<String> descriptor;

    public String getAddress() {
        return address;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<String> getDescriptor() {
        return descriptor;
    }

    public String getDocker() {
        return docker;
    }

    public int getId() {
        return id;
    }

    public Object getIdl() {
        return idl;
    }

    public String getName() {
        return name;
    }

    public int getProgram_id() {
        return program_id;
    }

    public String getSha256() {
        return sha256;
    }

    public String getState() {
        return state;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getUpgrade_authority() {
        return upgrade_authority;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getUsername() {
        return username;
    }

    public String getVerified() {
        return verified;
    }

    public int getVerified_slot() {
        return verified_slot;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescriptor(List<String> descriptor) {
        this.descriptor = descriptor;
    }

    public void setDocker(String docker) {
        this.docker = docker;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdl(Object idl) {
        this.idl = idl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgram_id(int program_id) {
        this.program_id = program_id;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUpgrade_authority(String upgrade_authority) {
        this.upgrade_authority = upgrade_authority;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public void setVerified_slot(int verified_slot) {
        this.verified_slot = verified_slot;
    }
}
