/*
 * Mutable Lombok bean for session data: user identity, entity, municipality, client and exercise
 * identifiers, the nested entity and exercise objects, and two token forms. It can be built empty
 * and filled through setters, or built in full with the all-fields constructor.
 */
package br.com.seltebex.tramitacaoprocesso.controller.webplano.sessao;

import lombok.Data;

@Data
public class SessaoVO {
    private String tokenUuid;
    private String uuid;
    private String nome;
    private String cpf;
    private String email;
    private String entidadeUuid;
    private String municipioClienteUuid;
    private String exercicioUuid;
    /**
     * Boxed, so it stays null until set rather than defaulting to zero.
     */
    private Integer exercicio;
    private String clienteUuid;
    private EntidadeVO entidade;
    private ExercicioVO exercise;
    private String token;
    private String tokenJwt;

    /**
     * Leaves every field null, so callers fill it through the Lombok setters.
     */
    public SessaoVO() {}

    /**
     * Copies each argument into the field of the same name with no checks, so null arguments pass
     * straight through.
     */
    public SessaoVO(
        final String tokenUuid,
        final String uuid,
        final String nome,
        final String cpf,
        final String email,
        final String entidadeUuid,
        final String municipioClienteUuid,
        final String exercicioUuid,
        final Integer exercicio,
        final String clienteUuid,
        final EntidadeVO entidade,
        final ExercicioVO exercise,
        final String token,
        final String tokenJwt) {
        this.tokenUuid = tokenUuid;
        this.uuid = uuid;
        this.nome = nome;
        this.cpf = cpf;
        this.email = email;
        this.entidadeUuid = entidadeUuid;
        this.municipioClienteUuid = municipioClienteUuid;
        this.exercicioUuid = exercicioUuid;
        this.exercicio = exercicio;
        this.clienteUuid = clienteUuid;
        this.entidade = entidade;
        this.exercise = exercise;
        this.token = token;
        this.tokenJwt = tokenJwt;
    }
}
