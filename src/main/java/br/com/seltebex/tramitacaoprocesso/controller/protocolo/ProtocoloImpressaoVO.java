/*
 * Holds one row of receipt fields that ProtocoloControlador fills for the protocol report, with
 * Lombok's @Data generating getters, setters, equals, hashCode and toString for every field.
 */
package br.com.seltebex.tramitacaoprocesso.controller.protocolo;

import java.io.InputStream;

import lombok.Data;

@Data
public class ProtocoloImpressaoVO {

  private String assunto;
  private Integer nrProcesso;
  private Integer nrExercicio;
  private String dsProcesso;
  private String nomeRequerente;
  private String entidadeNome;
  private String nmContato;
  private String nrTelefoneContato;
  private String nrCelularContato;
  private String dsEmailContato;
  private String dataProcesso;
  private String usuarioLogado;
  private String nomeDoc;
  private String nrDoc;
  private String versaoSistema;
  private String operador;

  private InputStream imagem;
  private InputStream imagem2;

}
