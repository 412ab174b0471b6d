/*
 * Builds a flat person view from a pair of person records and writes form flags back onto a person
 * record. The two-argument constructor copies identity, document, address and contact data from
 * the PessoaScpModel. It then overlays the id, flags and formatted timestamps from an optional
 * PessoaModel, setting the flags to N when that model is absent. The email constructor delegates
 * with no PessoaModel and replaces the email only when the given one is non-blank.
 * popularPessoaModelAtravesDoFormulario goes the other way for the flags and code.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.TipoPessoa;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

/**
 * Lombok generates accessors, equals, hashCode, toString and the no-argument constructor used for
 * form binding.
 */
@Data
@NoArgsConstructor
public class PessoaVO {

  private UUID id;
  private Integer codigo;
  private TipoPessoa tipo;
  private String cpfCnpj;
  private String nome;
  private String nomeFantasia;
  private String cep;
  private String rua;
  private String numero;
  private String complemento;
  private String bairro;
  private String estado;
  private String cidade;
  private String pais;
  private String telefone;
  private String email;
  private String celular;
  private SimNao tramitar;
  private SimNao supervisor;
  private SimNao fiscal;
  private String rg;
  private Timestamp dataNascimento;
  private String site;
  private String inscricaoEstadual;
  private String inscricaoMunicipal;
  /**
   * Creation and update moments are kept as text in the dd/MM/yyyy HH:mm:ss pattern, not as
   * timestamps.
   */
  private String dataCriacao;
  private String dataAtualizacao;
  private String usuarioCriador;
  private String usuarioAtualizador;
  private String endereco;
  private EstadoBrasil uf;
  private CidadeIbgeModel cidadeIbge;

  /**
   * pessoaScp is dereferenced directly while pessoa may be null. When both the physical and legal
   * parts exist, cpfCnpj takes the CPF.
   */
  public PessoaVO(PessoaModel pessoa, PessoaScpModel pessoaScp) {

    this.codigo = pessoaScp.getCodPessoa();
    this.tipo = pessoaScp.getTipoPessoa();

    if (pessoaScp.getPessoaFisica() != null) {
      this.cpfCnpj = pessoaScp.getPessoaFisica().getCpf();
    } else if (pessoaScp.getPessoaJuridica() != null) {
      this.cpfCnpj = pessoaScp.getPessoaJuridica().getCnpj();
    }

    this.nome = pessoaScp.getNome();

    this.cep = pessoaScp.getCep();
    this.rua = pessoaScp.getEndereco();
    this.numero = pessoaScp.getNumero();
    this.complemento = pessoaScp.getComplemento();
    this.bairro = pessoaScp.getBairro();
    // uf and estado stay null when the source has no state.
    if (pessoaScp.getUf() != null) {
      this.uf = pessoaScp.getUf();
      this.estado = pessoaScp.getUf().getDescricao();
    }
    this.cidade = pessoaScp.getCidade();
    this.telefone = pessoaScp.getTelefone();
    this.email = pessoaScp.getEmail();
    this.celular = pessoaScp.getCelular();

    if (pessoa != null) {
      this.id = pessoa.getIdPessoa();
      this.tramitar = pessoa.getTramitar();
      this.supervisor = pessoa.getSupervisor();
      this.fiscal = pessoa.getFiscal();
      this.dataCriacao =
          new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(pessoa.getDataCriacao());
      // Only the update date is null-checked, so an unset update leaves dataAtualizacao null.
      if (pessoa.getDataAtualizacao() != null) {
        this.dataAtualizacao =
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(pessoa.getDataAtualizacao());
      }
    } else {
      this.tramitar = SimNao.N;
      this.supervisor = SimNao.N;
      this.fiscal = SimNao.N;
    }

    if (pessoaScp.getPessoaFisica() != null) {
      this.rg = pessoaScp.getPessoaFisica().getRg();
      this.dataNascimento = pessoaScp.getPessoaFisica().getDataNascimento();
    }

    this.site = pessoaScp.getEnderecoWeb();

    if (pessoaScp.getPessoaJuridica() != null) {
      this.nomeFantasia = pessoaScp.getPessoaJuridica().getNomeFantasia();
      this.inscricaoEstadual = pessoaScp.getPessoaJuridica().getInscricaoEstadual();
      this.inscricaoMunicipal = pessoaScp.getPessoaJuridica().getInscricaoMunicipal();
    }
  }

  public PessoaVO(PessoaScpModel pessoaScp, String email) {

    // Passing null leaves id, dataCriacao and dataAtualizacao null and sets all three flags to N.
    this(null, pessoaScp);

    if (StringUtils.isNotBlank(email)) {
      this.email = email;
    }
  }

  /**
   * Mutates and returns the same instance it receives. A null tramitar is stored as N.
   */
  public PessoaModel popularPessoaModelAtravesDoFormulario(PessoaModel pessoa) {
    if (this.tramitar != null) {
      pessoa.setTramitar(this.tramitar);
    } else {
      pessoa.setTramitar(SimNao.N);
    }

    // This tests the form's tramitar, so a null tramitar also forces N. For example, tramitar N
    // with supervisor S stores supervisor N.
    if (this.supervisor != null && SimNao.S.equals(this.tramitar)) {
      pessoa.setSupervisor(this.supervisor);
    } else {
      pessoa.setSupervisor(SimNao.N);
    }

    if (this.fiscal != null && SimNao.S.equals(this.tramitar)) {
      pessoa.setFiscal(this.fiscal);
    } else {
      pessoa.setFiscal(SimNao.N);
    }

    // The code is copied as-is, so a null here clears any code already on the record.
    if (this.codigo != null) {
      pessoa.setCodigo(this.codigo);
    } else {
      pessoa.setCodigo(null);
    }

    return pessoa;
  }

}
