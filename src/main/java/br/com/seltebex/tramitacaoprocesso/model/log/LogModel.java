package br.com.seltebex.tramitacaoprocesso.model.log;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One audit-log line (a changed field of an action of a user) as the integration service receives
 * it in JSON; the field order is the constructor's.
 */
@Data
@AllArgsConstructor
public class LogModel {

    private String login;
    private String idOperador;
    private String nomeOperador;
    private Integer codentidadeUltimoAcesso;
    private Integer exercicioUltimoAcesso;
    private String dataUltimoAcesso;
    private String horaUltimoAcesso;
    private Integer logado;
    private Integer acao;
    private String data;
    private String hora;
    private String nomeObjeto;
    private String ip;
    private String valorChavePrimaria;
    private String titulo;
    private String nomeCampo;
    private String valorAnterior;
    private String valorNovo;
    private String idSistema;
    private String cpf;

}
